/*
 * Run-length coding for bytes: runs of equal bytes become (count, value) pairs, with the count
 * stored as an unsigned byte from 1 to 255. rel_encode returns the code length and rel_decode the
 * number of bytes written.
 */
package com.baidu.idl.ocrapi.util;

public class RLEencoding {
    public static int rel_encode(byte[] out, byte[] in, int l) {
        int i = 0, myl, ol;
        byte cp, c;
        int pointerIn = 0, pointerOut = 0;

        cp=in[pointerIn++];
        c=cp;
        ol=0;
        myl=l;
        i=0;

        while(myl>0) {
            if(c==cp) {
                i++;
                // A run longer than 255 is split, e.g. 300 equal bytes give the pairs (255, v) and
                // (45, v).
                if(i>255) {
                    out[pointerOut++] = (byte) 255;
                    out[pointerOut++] = c;
                    ol+=2;
                    i=1;
                }
            }
            else {
                out[pointerOut++] = (byte) i;	out[pointerOut++] = cp;
                ol+=2;
                i=1;
            }
            cp=c;
            // Once two or fewer items remain, the pointer stops advancing, so the last element is
            // read again instead of the one past it; e.g. {5,5,7} encodes to {2,5,1,7}.
            if(myl>2) {
                c=in[pointerIn++];
            } else {
                c=in[pointerIn];
            }
            myl-=1;
        }
        out[pointerOut++] = (byte) i;
        out[pointerOut++] = cp;
        ol+=2;

        return ol;
    }

    public static int rel_decode(byte[] out, byte[] in, int l) {
        int i, j, tb=0, myl;
        byte c;
        int pointerIn = 0, pointerOut = 0;

        myl=l;
        while(myl>0) {
            // Java bytes are signed, so adding 256 and taking the remainder recovers counts above
            // 127, e.g. byte -1 becomes 255.
            i = (in[pointerIn++]+256)%256;
            c = in[pointerIn++];
            tb += i;
            for(j=i; j>0; j--) {
                out[pointerOut++] = c;
            }
            myl-=2;
        }

        return tb;
    }
}
