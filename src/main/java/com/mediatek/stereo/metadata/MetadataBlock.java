package com.mediatek.stereo.metadata;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named buffers of one capture. An XMP block (type 0) keeps its packet under "XMP": properties
 * set on it are written as attributes of one rdf:Description in the "stereo" namespace, after any
 * packet it was created with is dropped.
 */
public class MetadataBlock {
    public static final int TYPE_XMP = 0;
    public static final int TYPE_MAP = 1;
    public static final String KEY_XMP = "XMP";
    static final String NS = "urn:stereo-capture:1.0";

    final int type;
    final Map<String, byte[]> buffers;
    /**
     * Keeps attributes in first-set order; setting a name again replaces its value in place.
     */
    final Map<String, String> props = new LinkedHashMap<>();

    MetadataBlock(int type, Map<String, byte[]> buffers) {
        this.type = type;
        // With no map the block owns a new one; a given map is shared and changed in place.
        this.buffers = buffers != null ? buffers : new HashMap<String, byte[]>();
    }

    public Map<String, byte[]> getBufferMap() {
        return buffers;
    }

    /** Adds a buffer; a null buffer is left out. */
    public void putBuffer(String name, byte[] buf) {
        if (buf != null)
            buffers.put(name, buf);
    }

    /** Sets one XMP property and rewrites the packet. */
    public void setProperty(String name, Object value) {
        // Each call rebuilds the whole packet from props, so the first call replaces any packet
        // the block was created with.
        props.put(name, String.valueOf(value));
        StringBuilder sb = new StringBuilder("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
                + " xmlns:stereo=\"" + NS + "\"");
        for (Map.Entry<String, String> e : props.entrySet())
            sb.append(" stereo:").append(e.getKey()).append("=\"").append(e.getValue().replace("&", "&amp;")
                    .replace("\"", "&quot;").replace("<", "&lt;")).append('"');
        sb.append("/></rdf:RDF></x:xmpmeta>");
        buffers.put(KEY_XMP, sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
