/*
 * Tracks the remote peers of one session: an ordered id list and a map from each id to its
 * PeerConnectionClient, plus the session type, master id and MCU id. addRemoter and removeRemoter
 * keep the list and the map in step, and close any connection they drop. Release removes every
 * remoter through removeRemoter. An MCU id other than null or "0" marks an MCU session, which
 * decides whether the MCU's own id may be added.
 */
package com.baidu.rtc.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

class SessionInfo {
   final RTCClient rtcClient;
   private String _session_type = null;
   private String _master_id = null;
   private String _mcu_id = null;
   private String _session_id = null;
   private HashMap<String, PeerConnectionClient> _pcs = null;
   private RTCClient _rtclient = null;
   private ArrayList<String> _remoter_list = null;

   public SessionInfo(RTCClient rtcClient, String session_id, String session_type) {
      this.rtcClient = rtcClient;
      this._remoter_list = new ArrayList<>();
      this._pcs = new HashMap<>();
      this._rtclient = rtcClient;
      this._session_id = session_id;
      this._session_type = session_type;
   }

   /**
    * Works on a copy because removeRemoter changes _remoter_list during the loop.
    */
   public void Release() {
      ArrayList tmp_list = (ArrayList)this._remoter_list.clone();

      for(int i = 0; i < tmp_list.size(); ++i) {
         String remoter_id = (String)tmp_list.get(i);
         this.removeRemoter(remoter_id);
      }

      tmp_list.clear();
   }

   public void addRemoter(String remoter_id, PeerConnectionClient pc) {
      // A non-MCU session refuses its own MCU id; for example, with the MCU id "0", adding remoter
      // "0" only logs an error. An MCU session accepts any id.
      if(this.isMcuSession() || !remoter_id.equals(this._mcu_id)) {
         int idx = this._remoter_list.indexOf(remoter_id);
         // Duplicate ids are skipped, and a non-null pc replaces the earlier one, which is closed.
         if(idx < 0) {
            this._remoter_list.add(remoter_id);
         }

         if(pc != null) {
            PeerConnectionClient old_pc = this._pcs.put(remoter_id, pc);
            // Re-adding the same instance keeps it open.
            if(old_pc != null && old_pc != pc) {
               old_pc.close();
            }
         }
      } else {
         Log.e("RTCClient", "addRemoter: input param error!");
      }

   }

   public String getMasterID() {
      return this._master_id;
   }

   public String getMcuID() {
      return this._mcu_id;
   }

   public PeerConnectionClient getPC(String remoter_id) {
      return this._pcs.get(remoter_id);
   }

   public int getRemoterNum() {
      return this._remoter_list.size();
   }

   public String getType() {
      return this._session_type;
   }

   public boolean isMcuSession() {
      // Returns false when the id is null or "0".
      return this._mcu_id != null && !this._mcu_id.equals("0")?true:false;
   }

   /**
    * An unknown id does nothing. The connection is removed from the map before it is closed.
    */
   public void removeRemoter(String remoter_id) {
      int idx = this._remoter_list.indexOf(remoter_id);
      if(idx >= 0) {
         this._remoter_list.remove(idx);
      }

      PeerConnectionClient pc = this._pcs.get(remoter_id);
      if(pc != null) {
         this._pcs.remove(remoter_id);
         pc.close();
      }

   }

   public void setMasterID(String mid) {
      this._master_id = mid;
   }

   public void setMcuID(String mid) {
      this._mcu_id = mid;
   }
}
