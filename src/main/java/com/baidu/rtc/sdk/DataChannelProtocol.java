/*
 * Builds and parses the binary frames of the data channel. Each frame has a 4-byte fixed header,
 * then an optional variable header, then optional raw data. Each public builder packs its variable
 * header and passes it to encode, which prepends the fixed header. Command and RPC messages use
 * JSON text as the variable header, while data and stream messages use packed big-endian fields.
 * decode reverses this, turning the variable header back into a JSONObject inside a ProtocolModel.
 */
package com.baidu.rtc.sdk;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据通道协议的编码与解码
 */
public class DataChannelProtocol {
    /**
     * Written into byte 1 of every frame that encode builds.
     */
    private static final int _version = 1;
    /**
     * Shared by all request builders: cmdAnnounce, cmdRequest and rpcRequest each take the current
     * value and then increment it, so the first ID is 1. Response builders echo the caller's ID
     * instead.
     */
    private static int _transactionID = 1;

    public static byte[] pingRequest() {
        // Ping frames carry no variable header or data, so a ping request is the four bytes 0x00,
        // 0x01, 0, 0.
        byte[] datas = encode(REQ_TYPE.REQUEST, MSG_TYPE.PING_MESSAGE, null, null, 0);
        return datas;
    }

    public static byte[] pingReoponse() {
        // The response code 1 sits in the top two bits, so byte 0 becomes 0x40.
        byte[] datas = encode(REQ_TYPE.RESPONSE, MSG_TYPE.PING_MESSAGE, null, null, 0);
        return datas;
    }

    public static byte[] cmdAnnounce(String cmd_name, Object cmd_object) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("CommandName", cmd_name);
            cmd.put("TransactionID", _transactionID++);
            cmd.put("CommandObject", cmd_object);
        } catch (JSONException e) {
            // A failed put is only printed, and the frame is still built from whatever fields were
            // set.
            e.printStackTrace();
        }

        byte[] datas = encode(REQ_TYPE.ANNOUNCE, MSG_TYPE.CMD_MESSAGE, cmd.toString().getBytes(), null, 0);
        return datas;
    }

    public static byte[] cmdRequest(String cmd_name, Object cmd_object) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("CommandName", cmd_name);
            cmd.put("TransactionID", _transactionID++);
            cmd.put("CommandObject", cmd_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] datas = encode(REQ_TYPE.REQUEST, MSG_TYPE.CMD_MESSAGE, cmd.toString().getBytes(), null, 0);
        return datas;
    }

    public static byte[] cmdReoponse(String cmd_name, int transactionid, Object cmd_object) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("CommandName", cmd_name);
            // Uses the transaction ID taken from the request being answered, not the shared
            // counter.
            cmd.put("TransactionID", transactionid);
            cmd.put("CommandObject", cmd_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] datas = encode(REQ_TYPE.RESPONSE, MSG_TYPE.CMD_MESSAGE, cmd.toString().getBytes(), null, 0);
        return datas;
    }

    public static byte[] rpcRequest(String rpc_name, Object rpc_object) {
        JSONObject rpc = new JSONObject();
        try {
            rpc.put("CommandName", rpc_name);
            rpc.put("TransactionID", _transactionID++);
            rpc.put("CommandObject", rpc_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] datas = encode(REQ_TYPE.REQUEST, MSG_TYPE.RPC_MESSAGE, rpc.toString().getBytes(), null, 0);
        return datas;
    }

    public static byte[] rpcReoponse(String rpc_name, int transactionid, Object rpc_object) {
        JSONObject rpc = new JSONObject();
        try {
            rpc.put("CommandName", rpc_name);
            rpc.put("TransactionID", transactionid);
            rpc.put("CommandObject", rpc_object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] datas = encode(REQ_TYPE.RESPONSE, MSG_TYPE.RPC_MESSAGE, rpc.toString().getBytes(), null, 0);
        return datas;
    }

    public static byte[] dataRequest(int swarm_id, long chunk_id) {
        // The layout is swarm_id in bytes 0-3 and chunk_id in bytes 4-11, both big-endian, which
        // is the layout decode expects for data requests.
        byte[] _datas = new byte[12];
        _datas[0] = (byte) (swarm_id >> 24);
        _datas[1] = (byte) (swarm_id >> 16);
        _datas[2] = (byte) (swarm_id >> 8);
        _datas[3] = (byte) swarm_id;
        _datas[4] = (byte) (chunk_id >> 56);
        _datas[5] = (byte) (chunk_id >> 48);
        _datas[6] = (byte) (chunk_id >> 40);
        _datas[7] = (byte) (chunk_id >> 32);
        _datas[8] = (byte) (chunk_id >> 24);
        _datas[9] = (byte) (chunk_id >> 16);
        _datas[10] = (byte) (chunk_id >> 8);
        _datas[11] = (byte) chunk_id;
        byte[] datas = encode(REQ_TYPE.REQUEST, MSG_TYPE.DATA_MESSAGE, _datas, null, 0);
        return datas;
    }

    public static byte[] dataReoponse(int swarm_id, long chunk_id, int code, byte[] data, int data_length) {
        byte[] _datas = new byte[13];
        _datas[0] = (byte) (swarm_id >> 24);
        _datas[1] = (byte) (swarm_id >> 16);
        _datas[2] = (byte) (swarm_id >> 8);
        _datas[3] = (byte) swarm_id;
        _datas[4] = (byte) (chunk_id >> 56);
        _datas[5] = (byte) (chunk_id >> 48);
        _datas[6] = (byte) (chunk_id >> 40);
        _datas[7] = (byte) (chunk_id >> 32);
        _datas[8] = (byte) (chunk_id >> 24);
        _datas[9] = (byte) (chunk_id >> 16);
        _datas[10] = (byte) (chunk_id >> 8);
        _datas[11] = (byte) chunk_id;
        // Only responses carry this status byte, which is why decode requires 13 header bytes for
        // data responses. The chunk bytes follow the header, data_length bytes long.
        _datas[12] = (byte) code;
        byte[] datas = encode(REQ_TYPE.RESPONSE, MSG_TYPE.DATA_MESSAGE, _datas, data, data_length);
        return datas;
    }

    public static byte[] streamRequest(int swarm_id, int index, int packet_type, int flag, byte[] data, int data_length) {
        byte[] _datas = new byte[8];
        _datas[0] = (byte) (swarm_id >> 24);
        _datas[1] = (byte) (swarm_id >> 16);
        _datas[2] = (byte) (swarm_id >> 8);
        _datas[3] = (byte) swarm_id;

        // Only the low 16 bits of index are sent, so an index of 70000 arrives as 4464.
        _datas[4] = (byte) (index >> 8);
        _datas[5] = (byte) index;

        _datas[6] = (byte) packet_type;
        _datas[7] = (byte) flag;

        byte[] datas = encode(REQ_TYPE.REQUEST, MSG_TYPE.STREAM_MESSAGE, _datas, data, data_length);
        return datas;
    }

    public static byte[] streamReoponse(int swarm_id, int index, int code, byte[] data, int data_length) {
        byte[] _datas = new byte[7];
        // In responses the code comes first, which shifts swarm_id and index by one byte; decode
        // reads them from offset 1 in that case.
        _datas[0] = (byte) code;

        _datas[1] = (byte) (swarm_id >> 24);
        _datas[2] = (byte) (swarm_id >> 16);
        _datas[3] = (byte) (swarm_id >> 8);
        _datas[4] = (byte) swarm_id;

        _datas[5] = (byte) (index >> 8);
        _datas[6] = (byte) index;

        byte[] datas = encode(REQ_TYPE.RESPONSE, MSG_TYPE.STREAM_MESSAGE, _datas, data, data_length);
        return datas;
    }

    public static ProtocolModel decode(byte[] payload) {
        // Anything shorter than the fixed header cannot be parsed.
        if (payload == null || payload.length < 4) {
            return null;
        }

        // The top two bits select the request type and the low six bits the message type. For
        // example, 0x42 = 66 gives 66 >> 6 = 1 (RESPONSE) and 66 & 0x3f = 2 (DATA). values() is
        // indexed by code, so each code must equal its ordinal.
        int req_type_idx = abs(payload[0]) >> 6;
        int msg_type_idx = abs(payload[0]) & 0x3f;
        if (req_type_idx >= REQ_TYPE.values().length || msg_type_idx >= MSG_TYPE.values().length) {
            return null;
        }

        ProtocolModel protocolModel = new ProtocolModel();

        protocolModel.reqType = REQ_TYPE.values()[req_type_idx];
        protocolModel.msgType = MSG_TYPE.values()[msg_type_idx];
        protocolModel.version = payload[1];

        // Big-endian 16-bit length of the variable header: the bytes 1 and 44 give 256 + 44 = 300.
        int message_len = (abs(payload[2]) << 8) + abs(payload[3]);

        // A declared length that runs past the end of the payload is rejected rather than read out
        // of bounds.
        if (message_len > payload.length - 4) {
            return null;
        }

        if (message_len > 0) {
            // These minimums match what the builders write, so the fixed-offset reads below stay
            // in bounds. Ping, command and RPC messages need none, and stream announces need 6
            // bytes (swarm_id plus index).
            int min_header_len = 0;
            if (protocolModel.msgType == MSG_TYPE.DATA_MESSAGE) {
                min_header_len = protocolModel.reqType == REQ_TYPE.RESPONSE ? 13 : 12;
            } else if (protocolModel.msgType == MSG_TYPE.STREAM_MESSAGE) {
                if (protocolModel.reqType == REQ_TYPE.RESPONSE) {
                    min_header_len = 7;
                } else if (protocolModel.reqType == REQ_TYPE.REQUEST) {
                    min_header_len = 8;
                } else {
                    min_header_len = 6;
                }
            }
            if (message_len < min_header_len) {
                return null;
            }
            byte[] old_payload = new byte[message_len];
            System.arraycopy(payload, 4, old_payload, 0, message_len);

            try {
                JSONObject _header = new JSONObject();
                if (protocolModel.msgType == MSG_TYPE.CMD_MESSAGE || protocolModel.msgType == MSG_TYPE.RPC_MESSAGE) {
                    // Parsed as UTF-8. If parsing fails, the exception is caught,
                    // variable_message_header stays null and the model is still returned. Ping
                    // messages that carry a header end up with an empty JSONObject.
                    _header = new JSONObject(new String(old_payload, "UTF-8"));
                } else if (protocolModel.msgType == MSG_TYPE.DATA_MESSAGE) {
                    int swarm_id = 0;
                    for (int i = 0; i < 4; i++) {
                        swarm_id |= (abs(old_payload[i]) << ((4 - i - 1) * 8));
                    }

                    long chunk_id = 0;
                    for (int i = 0; i < 8; i++) {
                        // The cast to long comes before the shift because an int shift uses only
                        // the low five bits of the distance, so a shift by 56 would act as a shift
                        // by 24.
                        chunk_id |= ((long) abs(old_payload[i + 4]) << ((8 - i - 1) * 8));
                    }
                    _header.put("swarm_id", swarm_id);
                    _header.put("chunk_id", chunk_id);

                    if (protocolModel.reqType == REQ_TYPE.RESPONSE) {
                        // Stored as the raw signed byte, without the abs conversion.
                        _header.put("code", old_payload[12]);
                    }
                } else if (protocolModel.msgType == MSG_TYPE.STREAM_MESSAGE) {
                    int index = 0;

                    //reponse
                    if (protocolModel.reqType == REQ_TYPE.RESPONSE) {
                        // In responses the code byte comes first, so index moves the offsets of
                        // the following fields by one.
                        _header.put("code", old_payload[0]);
                        index++;
                    }

                    int swarm_id = 0;
                    for (int i = 0; i < 4; i++) {
                        swarm_id |= (abs(old_payload[index + i]) << ((4 - i - 1) * 8));
                    }

                    int packet_idx = 0;
                    for (int i = 0; i < 2; i++) {
                        packet_idx |= (abs(old_payload[index + 4 + i]) << ((2 - i - 1) * 8));
                    }

                    _header.put("swarm_id", swarm_id);
                    // The packet index is stored under the same key that data messages use for
                    // chunk_id.
                    _header.put("chunk_id", packet_idx);

                    if (protocolModel.reqType == REQ_TYPE.REQUEST) {
                        // Offsets 6 and 7 are fixed because requests have no leading code byte.
                        _header.put("packet_type", old_payload[6]);
                        _header.put("flag", old_payload[7]);
                    }
                }

                protocolModel.variable_message_header = _header;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bytes after the variable header become data; when there are none, data stays null.
        if (payload.length - 4 - message_len > 0) {
            protocolModel.data = new byte[payload.length - 4 - message_len];
            System.arraycopy(payload, 4 + message_len, protocolModel.data, 0, payload.length - 4 - message_len);
        }
        return protocolModel;
    }

    private static byte[] encode(REQ_TYPE reqType, MSG_TYPE msgType, byte[] variable_message_header, byte[] data, int data_length) {
        byte[] header_minimal_datas = new byte[4];
        // For example, RESPONSE with DATA gives (1 << 6) + 2 = 66. The message code must stay
        // below 64 and the request code below 4, or the two fields overlap.
        byte byte0 = (byte) ((reqType.getCode() << 6) + msgType.getCode());
        header_minimal_datas[0] = byte0;
        header_minimal_datas[1] = (byte) _version;
        if (variable_message_header != null) {
            // The header length is written as a big-endian 16-bit value, which decode reads back
            // from bytes 2 and 3.
            header_minimal_datas[2] = (byte) (variable_message_header.length >> 8);
            header_minimal_datas[3] = (byte) variable_message_header.length;
        } else {
            header_minimal_datas[3] = 0;
            header_minimal_datas[2] = 0;
        }

        int headerLen = (variable_message_header != null ? variable_message_header.length : 0) + 4;

        // The frame size is 4 plus the header length plus data_length; exactly data_length bytes
        // of data are copied.
        byte[] datas = new byte[headerLen + data_length];
        System.arraycopy(header_minimal_datas, 0, datas, 0, 4);

        int index = 4;
        if (variable_message_header != null) {
            System.arraycopy(variable_message_header, 0, datas, 4, variable_message_header.length);
            index += variable_message_header.length;
        }

        if (data != null) {
            System.arraycopy(data, 0, datas, index, data_length);
            index += data.length;
        }
        return datas;
    }

    /**
     * Maps a signed byte to the range 0 to 255 (-1 becomes 255), so shifted and OR-ed values do
     * not pick up sign extension.
     */
    private static int abs(byte b) {
        int bb = b;
        return bb < 0 ? 256 + bb : bb;
    }

    public enum MIME_TYPE {
        TEXT(0),
        PICTURE(1),
        EMOJI(2),
        AUDIO(3),
        VIDEO(4),
        PPT(5),
        FILE(6),
        ;

        private int code;

        MIME_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 消息类型
     */
    public enum MSG_TYPE {
        /**
         * decode indexes values() by these codes, so they must equal the ordinals and fit in six
         * bits.
         */
        PING_MESSAGE(0x00),
        CMD_MESSAGE(0x01),
        DATA_MESSAGE(0x02),
        STREAM_MESSAGE(0x03),
        RPC_MESSAGE(0x04),
        ;

        private int code;

        MSG_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class ProtocolModel {
        public REQ_TYPE reqType;
        public MSG_TYPE msgType;
        public int version;
        /**
         * decode sets this to a JSONObject when a variable header is present and parses; otherwise
         * it stays null.
         */
        public Object variable_message_header = null;
        public byte[] data = null;
    }

    /**
     * 构造 request， response，announce类型
     * 在消息发起，应答，通告的作用
     */
    public enum REQ_TYPE {
        /**
         * decode indexes values() by these codes, so they must equal the ordinals and fit in two
         * bits.
         */
        REQUEST(0x00),
        RESPONSE(0x01),
        ANNOUNCE(0x02),
        ;

        private int code;

        REQ_TYPE(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
