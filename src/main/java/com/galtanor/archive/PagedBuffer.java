package com.galtanor.archive;

/**
 * Holds capacity bytes in pages of 4096; pos >> 12 picks the page and pos & 4095 the offset.
 */
public final class PagedBuffer {
	public final byte[][] pages;
	public PagedBuffer(int capacity) {
		// Rounded up to whole pages: capacity 5000 gives 2 pages, 8192 bytes.
		pages=new byte[(capacity+0xFFF)>>0xC][];
		for (int i=0; i<pages.length; i++) {
			pages[i]=new byte[0x1000];
		}
	}
	// copies len bytes from pos into dest, stopping at each page end
	public final void read(int pos,byte[] dest,int off,int len) {
		while (len>0) {
			// pos 4000 with len 200 copies 96 bytes from page 0, then 104 from page 1.
			int chunk=Math.min(len,0x1000-(pos&0xFFF));
			System.arraycopy(pages[pos>>0xC],pos&0xFFF,dest,off,chunk);
			pos+=chunk;
			off+=chunk;
			len-=chunk;
		}
	}
}
