/*
 * Run-length codec that stores each run as a count byte followed by the value byte. rel_encode
 * compares each input byte with the one before it, emits a pair whenever the value changes or a
 * run passes 255, and returns the number of bytes written. rel_decode expands the pairs back and
 * returns the number of bytes produced.
 */
package com.baidu.idl.faceapisdk.request;

public class RLEencoding {

    //编码，in+算法 生成out，返回out字节数组长度（和压缩率有关）
    public static int rel_encode(byte[] out, byte[] in, int len) {
        int s = 0;
        int d = 0;
        int count = 0;
        int out_count = 0;
        byte pattern, last;

        // The input must hold at least one byte, because the first byte is read before len is
        // checked.
        last = pattern = in[s++];
        while (len > 0) {
            if (pattern == last) {
                count++;
                // Longer runs are split, so 300 equal bytes give the pairs (255, x) and (45, x).
                if (count > 255) {
                    out[d++] = (byte) 0xFF;
                    out[d++] = last;
                    out_count += 2;
                    count = 1;
                }
            } else {
                out[d++] = (byte) count;
                out[d++] = last;
                out_count += 2;
                count = 1;
            }
            last = pattern;
            if (len > 2) {
                pattern = in[s++];
            } else {
                // near the end the index stays on the last byte
                pattern = in[s];
            }
            len--;

        }
        out[d++] = (byte) count;
        out[d++] = last;
        out_count += 2;

        return out_count;
    }

    /**
     * RLE解码函数
     *
     * @param out
     * @param in_arr
     * @param len
     * @return 参数：out:目标存储；
     * in:输入编码数据流；
     * len:输入数据流的长度
     * <p>
     * 返回：Int，out数据流的长度
     */
    //解码，in+算法 生成out，返回out字节数组长度（和压缩率有关）
    public static int rel_decode(byte[] out, byte[] in_arr, int len) {
        int s = 0;
        int d = 0;
        int repeat;
        byte pattern;

        int out_arr_size = 0;

        // len is the encoded length, used up two bytes per pair; the input [3, 7, 2, 0] writes 7,
        // 7, 7, 0, 0 and returns 5.
        while (len > 0) {
            // Counts above 127 are stored as negative bytes; adding 256 and taking the remainder
            // turns the stored -1 back into 255.
            repeat = (in_arr[s++] + 256) % 256;
            pattern = in_arr[s++];

            out_arr_size += repeat;

            while (repeat-- > 0) {
                out[d++] = pattern;
            }
            len -= 2;
        }
        return out_arr_size;
    }
}
