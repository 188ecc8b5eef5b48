/*
 * Exposes a per-action liveness API on top of the inherited detector. Scan methods return empty
 * placeholders, and detect_begin clears a session flag. detect_face forwards each request to
 * detector.detect_face and sets the frame's genuine result to the OR of that flag and the frame's
 * own value.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.app.Activity;

import com.evletix.tpaiface.v1908.face.tpaiface.keyvalue.KeyValueClient;

import java.util.ArrayList;

public class LiveDetector extends LiveDetectorImpl {
	boolean is_genuine;
	public static class ScanResult {
		public byte[] to_byte_array() { return new byte[0]; }
		public static ScanResult from_byte_array(byte[] b) { return new ScanResult(); }
	}
	public class Action {
		public int id;
		public Boolean detect_enable;
		public Boolean scan_enable;
		public Action(int id) { this.id = id; detect_enable = true; scan_enable = false; }
	}
	public class ActionList {
		public ArrayList<Action> items  = new ArrayList<Action>();
	}

	public ActionList get_action_list() {
		ActionList res = new ActionList();
		// Creates one Action per native id, in order, each with detection on and scanning off.
		int[] ids = detector.cgetactionlist();
		for(int i=0;i<ids.length;i++)
			res.items.add( new Action(ids[i]));
		return res;
	}
	public int scan_begin(int action_id) { return 0; }
	public ScanResult scan_end() { return new ScanResult(); }

	public LiveDetectorResult detect_begin(int action_id) { 
		is_genuine = false;
		return new LiveDetectorResult(); 
	}

	public LiveDetectorResult detect_end(int action_id) { return new LiveDetectorResult(); } 
	public LiveDetectorResult detect_face(com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorRequest image)
	{
		LiveDetectorResult res = new LiveDetectorResult();
		// Read from native config on every frame, so changes take effect on the next call.
		res.is_genuine_enabled = detector.getconfig("GENUINE_ENABLE", 0)!=0;
		res.points  = detector.detect_face(image);
		// The session flag is ORed in, so a genuine result set for the session is reported for
		// every later frame.
		res.points.set_is_genuine(is_genuine || res.points.is_genuine());
		return res;
	}

	public LiveDetectorResult detect_face() {
		LiveDetectorResult res = new LiveDetectorResult();
		LiveDetectorRequest image = new com.evletix.tpaiface.v1908.face.tpaiface.LiveDetectorRequest();
		// Sends a request with only default fields, and the genuine flag is left unset.
		res.points  = detector.detect_face(image);
		return res;
	}
	
	public int set_scan_result(ScanResult res) { return 0; }
	 public void test(Activity activity) {
		KeyValueClient.test();
		// Needs at least one action; an empty list makes get(0) throw.
		int action_id = get_action_list().items.get(0).id;
		scan_begin(action_id);
		set_scan_result(scan_end());
		 detector.test(activity);
	}

}
