package com.sc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Named mail boxes shared between threads. Post queues a message in its box and rings each
 * receiver of that box once; Pop takes the oldest message or null. Messages posted before a
 * receiver registers stay queued.
 */
public class utMail {
	public interface iMsgPlug {
		void ring(utMail mail);
	}

	public static class dcMsg {
		public int iwhat;
		public Object[] bag;

		/**
		 * bag always has two slots, nulls included.
		 */
		public dcMsg(int what, Object o1, Object o2) {
			iwhat = what;
			bag = new Object[]{o1, o2};
		}
	}

	public String name;
	/**
	 * Boxes and receivers each have their own lock.
	 */
	final Map<String, LinkedList<dcMsg>> boxes = new HashMap<String, LinkedList<dcMsg>>();
	final Map<String, List<iMsgPlug>> receivers = new HashMap<String, List<iMsgPlug>>();

	public utMail(String name) {
		this.name = name;
	}

	/**
	 * x and y are not read; a plug already listed is not added again, so it is rung once per post.
	 */
	public void RegisterReceiver(String box, iMsgPlug plug, Object x, int y) {
		synchronized (receivers) {
			List<iMsgPlug> l = receivers.get(box);
			if (l == null)
				receivers.put(box, l = new ArrayList<iMsgPlug>());
			if (!l.contains(plug))
				l.add(plug);
		}
	}

	public void RemoveReceiver(String box, iMsgPlug plug, Object x) {
		synchronized (receivers) {
			List<iMsgPlug> l = receivers.get(box);
			if (l != null)
				l.remove(plug);
		}
	}

	public void Post(String box, dcMsg m) {
		synchronized (boxes) {
			LinkedList<dcMsg> q = boxes.get(box);
			if (q == null)
				boxes.put(box, q = new LinkedList<dcMsg>());
			q.add(m);
		}
		iMsgPlug[] plugs;
		// Receivers are copied under the lock and rung outside it, so a ring may register, remove,
		// post or pop; a plug removed meanwhile may still be rung.
		synchronized (receivers) {
			List<iMsgPlug> l = receivers.get(box);
			plugs = l == null ? new iMsgPlug[0] : l.toArray(new iMsgPlug[0]);
		}
		for (iMsgPlug p : plugs)
			p.ring(this);
	}

	public dcMsg Pop(String box) {
		synchronized (boxes) {
			LinkedList<dcMsg> q = boxes.get(box);
			// An unknown box and an empty one both give null.
			return q == null ? null : q.poll();
		}
	}
}
