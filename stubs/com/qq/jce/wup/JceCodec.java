/*
 * Serializes values for UniPacket. write picks each value's type code from its runtime class and
 * recurses into list elements, map entries and struct fields. read follows the type code in the
 * stream and uses the declared Java type only to build structs and to pass element types down
 * through generics. Both sides must see the same public fields, because struct tags are positions,
 * not names.
 */
package com.qq.jce.wup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The value format of the UniPacket stand-in. Each value is a type byte and its payload:
 * numbers and booleans big-endian, strings and byte[] as length + bytes, lists and maps as count
 * + elements. Any other object is a struct: a count and, for each non-null public instance field,
 * a tag (the field's index among those fields sorted by name) and its value. Decoding creates
 * structs, lists (ArrayList) and maps (HashMap) from the declared Java types; an unknown tag is
 * read and dropped.
 */
final class JceCodec {
    private static final int BYTE = 0;
    private static final int SHORT = 1;
    private static final int INT = 2;
    private static final int LONG = 3;
    private static final int FLOAT = 4;
    private static final int DOUBLE = 5;
    private static final int BOOLEAN = 6;
    private static final int STRING = 7;
    private static final int BYTES = 8;
    private static final int LIST = 9;
    private static final int MAP = 10;
    private static final int STRUCT = 11;
    private static final int NULL = 12;

    private final Charset charset;

    JceCodec(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) value);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeBytes(out, ((String) value).getBytes(charset));
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            writeBytes(out, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            out.writeByte(LIST);
            out.writeInt(list.size());
            for (Object element : list) {
                write(out, element);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                write(out, entry.getKey());
                write(out, entry.getValue());
            }
        } else {
            writeStruct(out, value);
        }
    }

    /**
     * Reads one value into the Java type it is meant for. With a null or unknown type a struct is
     * read through and comes back as null.
     */
    Object read(DataInputStream in, Type type) throws IOException {
        int code = in.readByte();
        switch (code) {
            case NULL:
                return null;
            case BYTE:
                return in.readByte();
            case SHORT:
                return in.readShort();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case BOOLEAN:
                return in.readBoolean();
            case STRING:
                return new String(readBytes(in), charset);
            case BYTES:
                return readBytes(in);
            case LIST: {
                int size = in.readInt();
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < size; i++) {
                    list.add(read(in, typeArgument(type, 0)));
                }
                return list;
            }
            case MAP: {
                int size = in.readInt();
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                for (int i = 0; i < size; i++) {
                    Object key = read(in, typeArgument(type, 0));
                    map.put(key, read(in, typeArgument(type, 1)));
                }
                return map;
            }
            case STRUCT:
                return readStruct(in, type instanceof Class ? (Class<?>) type : null);
            default:
                throw new IOException("unknown type code " + code);
        }
    }

    /**
     * A tag is the field's position in the name-sorted list, so adding or renaming a public field
     * shifts the tags of every later field. Generated JCE structs instead write each field under a
     * fixed tag taken from their IDL.
     */
    private void writeStruct(DataOutputStream out, Object struct) throws IOException {
        List<Field> fields = fields(struct.getClass());
        ArrayList<Integer> tags = new ArrayList<Integer>();
        ArrayList<Object> values = new ArrayList<Object>();
        try {
            for (int tag = 0; tag < fields.size(); tag++) {
                Object value = fields.get(tag).get(struct);
                if (value != null) {
                    tags.add(tag);
                    values.add(value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        out.writeByte(STRUCT);
        out.writeShort(tags.size());
        for (int i = 0; i < tags.size(); i++) {
            out.writeShort(tags.get(i));
            write(out, values.get(i));
        }
    }

    private Object readStruct(DataInputStream in, Class<?> type) throws IOException {
        Object struct = null;
        List<Field> fields = Collections.emptyList();
        if (type != null) {
            try {
                struct = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot create " + type.getName(), e);
            }
            fields = fields(type);
        }
        for (int n = in.readShort(); n > 0; n--) {
            int tag = in.readShort();
            Field field = tag < fields.size() ? fields.get(tag) : null;
            Object value = read(in, field == null ? null : field.getGenericType());
            if (field != null) {
                try {
                    field.set(struct, value);
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
            }
        }
        return struct;
    }

    /**
     * Public instance fields sorted by name; a field's tag is its index here.
     */
    private static List<Field> fields(Class<?> type) {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return fields;
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[index] : null;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }
}
