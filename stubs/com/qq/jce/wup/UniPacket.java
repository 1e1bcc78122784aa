package com.qq.jce.wup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UniPacket of the outside JCE/WUP runtime, which can't be had. A packet names a
 * servant and a function and carries named values (JCE structs). encode() and decode(byte[])
 * turn it into bytes and back in this stand-in's own tagged format (see JceCodec), not the real
 * WUP wire format; both ends of every exchange here use this class.
 */
public class UniPacket {
    private static final int MAGIC = 0x57555031; // "WUP1"

    private String servantName = "";
    private String funcName = "";
    private String encodeName = "UTF-8";
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    /**
     * Charset of the string values; the packet does not carry it, so the decoding side must set
     * the same one (default UTF-8).
     */
    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The value put or decoded under name, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        return (T) values.get(name);
    }

    public byte[] encode() {
        JceCodec codec = new JceCodec(encodeName);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(MAGIC);
            out.writeUTF(servantName == null ? "" : servantName);
            out.writeUTF(funcName == null ? "" : funcName);
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeUTF(value == null ? "" : value.getClass().getName());
                codec.write(out, value);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Replaces names and values with those of the packet in data. Throws IllegalArgumentException
     * when data is not a whole packet or names a class that is not there.
     */
    public void decode(byte[] data) {
        JceCodec codec = new JceCodec(encodeName);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (in.readInt() != MAGIC) {
                throw new IllegalArgumentException("not a packet");
            }
            servantName = in.readUTF();
            funcName = in.readUTF();
            values.clear();
            for (int n = in.readInt(); n > 0; n--) {
                String name = in.readUTF();
                String className = in.readUTF();
                Class<?> type = className.isEmpty() ? null
                        : Class.forName(className, true, UniPacket.class.getClassLoader());
                values.put(name, codec.read(in, type));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("broken packet", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("unknown struct", e);
        }
    }
}
