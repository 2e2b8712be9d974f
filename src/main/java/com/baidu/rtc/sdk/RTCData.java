/*
 * Runs a file transfer over a data channel with DataChannelProtocol messages. All outgoing bytes
 * go through the hook set by setSendMessageHookFunc. sendFile registers a local file under swarm 0
 * and announces it with a "TALK" command. The receiving side records the announced file, and if
 * the app accepts through ackFileShare it requests a chunk. Each request makes the sender read and
 * return up to packetSize bytes. Each response is written to disk and, unless the file is done,
 * prompts the next request, so one chunk at a time is in flight. Finishing or declining clears the
 * matching list.
 */
package com.baidu.rtc.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel.Buffer;

public class RTCData extends EventEmitter {
   /**
    * While this is null, sendMessage drops every outgoing message without notice.
    */
   private SendMessageHook _sendMessageHookFunc = null;
   /**
    * Bytes per chunk (20480); also sent to the peer as "chunk_size" in the announcement.
    */
   private int packetSize = 20480;
   private List<RTCFile> sendfiles = new ArrayList<>();
   private List<RTCFile> receivefiles = new ArrayList<>();

   /**
    * RPC and CMD messages are handled the same way, and only the "TALK" command is acted on. A
    * DATA request is answered with a chunk, and any other DATA message is saved as received file
    * data. Other message types are ignored.
    */
   private void parseProtocol(DataChannelProtocol.ProtocolModel model) {
      try {
         switch(model.msgType) {
         case RPC_MESSAGE:
         case CMD_MESSAGE:
            if(model.variable_message_header != null && model.variable_message_header instanceof JSONObject) {
               JSONObject header = (JSONObject)model.variable_message_header;
               String commandName = header.getString("CommandName");
               // The value is discarded, but a missing TransactionID still throws JSONException
               // and aborts handling of the message.
               header.getInt("TransactionID");
               Object obj = header.get("CommandObject");
               if(commandName.equals("TALK")) {
                  JSONArray array = (JSONArray)obj;
                  // Only the first entry of the command array is read.
                  JSONObject file_ask = array.getJSONObject(0).getJSONObject("message_body");
                  this.receiveFileAsk(file_ask.getString("filename"), file_ask.getLong("filesize"), file_ask.getInt("swarm_id"));
               }
            }
            break;
         case DATA_MESSAGE:
            JSONObject variable_message_header = (JSONObject)model.variable_message_header;
            if(model.reqType == DataChannelProtocol.REQ_TYPE.REQUEST) {
               long chunk_id = variable_message_header.getLong("chunk_id");
               // The requested chunk_id is echoed in the response; the file is looked up under
               // swarm 0.
               this.sendFileChunk(0, chunk_id);
            } else {
               this.saveFile(model.data, 0);
            }
         }

      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * getName keeps only the last path part, so "a/b/c.txt" becomes "c.txt". Empty, "." and ".."
    * names are rejected without any reply.
    */
   private void receiveFileAsk(String fileName, long fileSize, int swarmId) {
      String name = new File(fileName).getName();
      if(name.isEmpty() || name.equals(".") || name.equals("..")) {
         return;
      }

      RTCFile remotefile = new RTCFile(name, fileSize, "rw");
      remotefile.setSwarmId(swarmId);
      this.receivefiles.add(remotefile);
   }

   /**
    * Writes into the first receive file whose swarm id matches; with no match the data is dropped.
    * Finishing clears every receive file, not only the matching one.
    */
   private void saveFile(byte[] data, int swarmId) {
      RTCFile remotefile = null;
      int i = 0;

      // Runs once: it scans forward until a match or the list end, then returns.
      while(true) {
         if(i < this.receivefiles.size()) {
            if(this.receivefiles.get(i).getSwarmId() != swarmId) {
               ++i;
               continue;
            }

            remotefile = this.receivefiles.get(i);
         }

         if(remotefile != null) {
            remotefile.write(data, 0, data.length);
            if(!remotefile.finished()) {
               this.sendFileRequest(swarmId);
            } else {
               this.receivefiles.clear();
            }
         }

         return;
      }
   }

   /**
    * Reads up to packetSize bytes and passes the count read with the buffer; a negative read sends
    * nothing. Once the file reports finished, every send file is cleared.
    */
   private void sendFileChunk(int swarmId, long chunkId) {
      RTCFile remotefile = null;
      int i = 0;

      while(true) {
         if(i < this.sendfiles.size()) {
            if(this.sendfiles.get(i).getSwarmId() != swarmId) {
               ++i;
               continue;
            }

            remotefile = this.sendfiles.get(i);
         }

         if(remotefile != null) {
            byte[] data = new byte[this.packetSize];
            int size = remotefile.read(data, 0, this.packetSize);
            if(size >= 0) {
               byte[] response = DataChannelProtocol.dataReoponse(remotefile.getSwarmId(), chunkId, 0, data, size);
               this.sendMessage(response);
            }

            if(remotefile.finished()) {
               this.sendfiles.clear();
            }
         }

         return;
      }
   }

   /**
    * The request names the file's current chunk id; with no matching swarm, nothing is sent.
    */
   private void sendFileRequest(int swarmId) {
      RTCFile remotefile = null;
      int i = 0;

      while(true) {
         if(i < this.receivefiles.size()) {
            if(this.receivefiles.get(i).getSwarmId() != swarmId) {
               ++i;
               continue;
            }

            remotefile = this.receivefiles.get(i);
         }

         if(remotefile != null) {
            byte[] request = DataChannelProtocol.dataRequest(remotefile.getSwarmId(), remotefile.getChunkId());
            this.sendMessage(request);
         }

         return;
      }
   }

   private void sendMessage(byte[] value) {
      if(this._sendMessageHookFunc != null) {
         this._sendMessageHookFunc.send(value);
      }

   }

   /**
    * Declining clears all pending receive files, whatever swarmId is passed.
    */
   public void ackFileShare(boolean accept, int swarmId) {
      if(!accept) {
         this.receivefiles.clear();
      } else {
         this.sendFileRequest(swarmId);
      }

   }

   public void onMessage(DataChannel.Buffer buffer) {
      // Copies the buffer's bytes, up to its limit, into an array before decoding.
      byte[] data = new byte[buffer.data.limit()];
      buffer.data.get(data);
      DataChannelProtocol.ProtocolModel model = DataChannelProtocol.decode(data);
      this.parseProtocol(model);
   }

   public void sendFile(String file, long size) {
      // Keeps the text after the last separator, for example "/sdcard/a.png" gives "a.png".
      String fileName = file.split(File.separator)[file.split(File.separator).length - 1];

      try {
         RTCFile rtcFile = new RTCFile(file, size, "r");
         rtcFile.setLocation("");
         rtcFile.setSwarmId(0);
         this.sendfiles.add(rtcFile);
         JSONObject cmdBody = new JSONObject();
         cmdBody.put("message_type", DataChannelProtocol.MIME_TYPE.FILE.getCode());
         JSONObject commandObject = new JSONObject();
         commandObject.put("filename", fileName);
         commandObject.put("filesize", size);
         commandObject.put("filetype", rtcFile.getType());
         commandObject.put("swarm_id", 0);
         commandObject.put("chunk_size", this.packetSize);
         cmdBody.put("message_body", commandObject);
         JSONArray ask = new JSONArray();
         ask.put(cmdBody);
         byte[] file_ask = DataChannelProtocol.cmdAnnounce("TALK", ask);
         this.sendMessage(file_ask);
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   public void sendTextMessage(String msg) {
   }

   public void setSendMessageHookFunc(SendMessageHook sendFunc) {
      this._sendMessageHookFunc = sendFunc;
   }

   public interface SendMessageHook {
      /**
       * sendMessage ignores the returned value.
       */
      int send(byte[] data);
   }
}
