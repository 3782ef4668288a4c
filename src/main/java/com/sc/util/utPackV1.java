package com.sc.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker-pack container (README, "utPackV1 format"). In memory: the bytes "UPK1", a 4-byte file
 * count, then per file a 2-byte name length, the UTF-8 name, a 4-byte offset from the start of
 * the pack and a 4-byte length; all numbers big-endian. From an asset folder: each file of the
 * folder is read on its own and GetBuffer() is null.
 */
public class utPackV1 {
	public static final String MAGIC = "UPK1";

	public static class PackFileDesc {
		public String filename;
		public int offset;
		public int length;

		PackFileDesc(String filename, int offset, int length) {
			this.filename = filename;
			this.offset = offset;
			this.length = length;
		}
	}

	Map<String, PackFileDesc> files = new LinkedHashMap<String, PackFileDesc>();
	byte[] buffer;
	AssetManager am;
	String assetDir;

	public utPackV1(AssetManager am, String assetDir) {
		this.am = am;
		this.assetDir = assetDir;
		try {
			// Folder entries have offset and length 0; their content comes from LoadFromAsset.
			String[] names = am.list(assetDir);
			if (names != null)
				for (String n : names)
					files.put(n, new PackFileDesc(n, 0, 0));
		} catch (IOException e) {
			// On failure the pack stays empty and every FindFile returns null.
			utLog.e(1, "pack folder missing: " + assetDir);
		}
	}

	public utPackV1(byte[] pack) {
		buffer = pack;
		// Under 8 bytes or a wrong magic leaves files empty, so every lookup returns null.
		if (pack.length < 8 || !MAGIC.equals(new String(pack, 0, 4, StandardCharsets.US_ASCII))) {
			utLog.e(1, "not a pack");
			return;
		}
		int count = readInt(4), p = 8;
		for (int i = 0; i < count; i++) {
			// Unsigned big-endian, e.g. bytes 0x01 0x02 give 258.
			int nl = ((pack[p] & 0xff) << 8) | (pack[p + 1] & 0xff);
			String name = new String(pack, p + 2, nl, StandardCharsets.UTF_8);
			p += 2 + nl;
			// A repeated name keeps its first place with the last offset and length.
			files.put(name, new PackFileDesc(name, readInt(p), readInt(p + 4)));
			p += 8;
		}
	}

	int readInt(int p) {
		// A table running past the end of the pack throws ArrayIndexOutOfBoundsException here.
		return ((buffer[p] & 0xff) << 24) | ((buffer[p + 1] & 0xff) << 16) | ((buffer[p + 2] & 0xff) << 8) | (buffer[p + 3] & 0xff);
	}

	public PackFileDesc FindFile(String name) {
		return files.get(name);
	}

	public List<String> FindFileWithExt(String ext) {
		List<String> ret = new ArrayList<String>();
		// Case-insensitive suffix match, e.g. ".PNG" matches "a.png".
		for (String n : files.keySet())
			if (n.toLowerCase().endsWith(ext.toLowerCase()))
				ret.add(n);
		return ret;
	}

	public byte[] GetBuffer() {
		return buffer;
	}

	public byte[] LoadFromAsset(String filename) {
		return utFiles.LoadAssetsByte(am, assetDir + "/" + filename);
	}

	public String GetTxtContent(String filename) {
		PackFileDesc d = FindFile(filename);
		if (d == null)
			return null;
		// Folder mode reads the asset again on every call.
		if (buffer == null) {
			byte[] b = LoadFromAsset(filename);
			return b == null ? null : new String(b, StandardCharsets.UTF_8);
		}
		return new String(buffer, d.offset, d.length, StandardCharsets.UTF_8);
	}
}
