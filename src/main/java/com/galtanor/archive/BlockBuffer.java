package com.galtanor.archive;

/**
 * Holds maxSize shorts in blocks of 2048; e.g. 5000 gives blocks of 2048, 2048 and 904.
 */
public final class BlockBuffer {
	public final short[][] blocks;
	public BlockBuffer(int maxSize) {
		blocks=new short[(maxSize>>0xB)+1][];
		for (int i=0; maxSize>0; i++) {
			blocks[i]=new short[maxSize>0x800?0x800:maxSize];
			maxSize-=0x800;
		}
	}
	/**
	 * Zeroes the first length slots starting at 0; fillData and i are not used.
	 */
	public final void fillCopy(int fillData,int length,short i) {
		int rest=length;
		int fillLen=Math.min(0x10,rest);
		for (int k=0; k<fillLen; k++) {
			blocks[k>>0xB][k&0x7FF]=0;
		}
		rest-=fillLen;
		int copyDst=fillLen;
		int copyLen=fillLen;
		// clear the rest by copying the already cleared prefix, doubling its length each step
		while (rest>0) {
			copyLen=Math.min(copyLen,rest);
			memCopy(0,copyDst,copyLen);
			rest-=copyLen;
			copyDst+=copyLen;
			copyLen<<=1;
		}
	}
	// copies len values from src to dest across 2048-element blocks; overlapping ranges are handled
	private void memCopy(int src,int dest,int len) {
		// A forward copy is used when the source lies after the destination; otherwise copying
		// runs backwards from the ends so overlapping data is not overwritten early.
		if (src>dest) {
			int inc=0;
			while (len>0) {
				inc=Math.min(len,Math.min(0x800-(dest&0x7FF),0x800-(src&0x7FF)));
				System.arraycopy(blocks[src>>0xB],src&0x7FF,blocks[dest>>0xB],dest&0x7FF,inc);
				dest+=inc;
				src+=inc;
				len-=inc;
			}
			return;
		}
		dest+=len;
		src+=len;
		int inc=0;
		while (len>0) {
			// A zero offset within a block means a whole block remains below that end.
			inc=Math.min(len,Math.min((dest&0x7FF)==0?0x800:dest&0x7FF,(src&0x7FF)==0?0x800:src&0x7FF));
			dest-=inc;
			src-=inc;
			System.arraycopy(blocks[src>>0xB],src&0x7FF,blocks[dest>>0xB],dest&0x7FF,inc);
			len-=inc;
		}
	}
}
