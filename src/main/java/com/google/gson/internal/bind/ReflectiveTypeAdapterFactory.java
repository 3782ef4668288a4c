/*
 * Builds a reflection-based JSON adapter for any non-primitive class. create gets a way to make
 * instances from the ConstructorConstructor and calls getBoundFields. That method walks the class
 * and its superclasses and turns each included field into one BoundField per JSON name, stored in
 * an insertion-ordered map keyed by that name. The Adapter writes each bound field under its name.
 * When reading, it looks up each incoming JSON name in the map and sets the field through that
 * BoundField's adapter. Which fields are included comes from the Excluder; names come from
 * @SerializedName or the FieldNamingStrategy.
 */
package com.google.gson.internal.bind;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.reflect.ReflectionAccessor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * Makes non-public fields readable and writable before they are bound.
     */
    private final ReflectionAccessor accessor = ReflectionAccessor.getInstance();
    private final ConstructorConstructor constructorConstructor;
    private final FieldNamingStrategy fieldNamingStrategy;
    private final Excluder excluder;
    private final JsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingStrategy, Excluder excluder, JsonAdapterAnnotationTypeAdapterFactory jsonAdapterFactory) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingStrategy = fieldNamingStrategy;
        this.excluder = excluder;
        this.jsonAdapterFactory = jsonAdapterFactory;
    }

    public boolean includeField(Field f, boolean serialize) {
        return isIncluded(f, serialize, excluder);
    }

    /**
     * A field counts for one direction only when the Excluder accepts both its declared type and
     * the field itself for that direction; serialize picks the direction.
     */
    static boolean isIncluded(Field field, boolean serialize, Excluder excluder) {
        return !excluder.excludeClass(field.getType(), serialize) && !excluder.excludeField(field, serialize);
    }

    private List<String> getFieldNames(Field f) {
        SerializedName annotation = f.getAnnotation(SerializedName.class);
        if (annotation == null) {
            String name = fieldNamingStrategy.translateName(f);
            return Collections.singletonList(name);
        }

        String serializedName = annotation.value();
        String[] alternates = annotation.alternate();
        if (alternates.length == 0) {
            return Collections.singletonList(serializedName);
        }

        List<String> fieldNames = new ArrayList<>(alternates.length + 1);
        fieldNames.add(serializedName);
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();

        // Primitive classes such as int.class are not assignable to Object, so returning null lets
        // another factory in Gson's chain handle them.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }

        ObjectConstructor<T> constructor = constructorConstructor.get(type);
        return new Adapter<T>(constructor, getBoundFields(gson, type, raw));
    }

    private BoundField createBoundField(final Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        // Remembered so read can leave a primitive field at its current value when the adapter
        // returns null, since setting null on a primitive field through reflection throws.
        final boolean isPrimitive = Primitives.isPrimitive((Type) fieldType.getRawType());
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        TypeAdapter<?> typeAdapter = null;
        if (annotation != null) {
            typeAdapter = jsonAdapterFactory.getTypeAdapter(constructorConstructor, context, fieldType, annotation);
        }
        // Records whether @JsonAdapter supplied the adapter, because write wraps only adapters
        // that came from Gson's own lookup.
        final boolean jsonAdapterPresent = typeAdapter != null;
        if (typeAdapter == null) {
            typeAdapter = context.getAdapter(fieldType);
        }

        final TypeAdapter<?> adapter = typeAdapter;
        return new BoundField(name, serialize, deserialize) {

            @Override
            void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // Without @JsonAdapter the adapter is wrapped so the value's runtime class can
                // select a more specific adapter than the declared field type.
                TypeAdapter typeAdapter =
                        (jsonAdapterPresent) ? adapter
                                : new TypeAdapterRuntimeTypeWrapper(context, adapter, fieldType.getType());
                typeAdapter.write(writer, fieldValue);
            }

            @Override
            void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = adapter.read(reader);
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            public boolean isWritten(Object value) throws IllegalAccessException {
                // Entries not marked for serializing, including every alternate-name entry, are
                // never written. A field whose value is the object itself is also skipped, which
                // keeps the writer from recursing into the same instance.
                if (!serialized) return false;
                Object fieldValue = field.get(value);
                return fieldValue != value;
            }
        };
    }

    /**
     * Fields of the class come first, then those of each superclass in turn, so the map's order is
     * the written order. An interface yields an empty map, giving an adapter that writes {} and
     * skips every name on read.
     */
    private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.getType();
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = includeField(field, true);
                boolean deserialize = includeField(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }

                accessor.makeAccessible(field);
                // Resolves type variables in the field's generic type against the concrete type
                // being bound, so a field declared as T in Box<T> becomes String when binding
                // Box<String>.
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                List<String> fieldNames = getFieldNames(field);
                BoundField previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) {
                        serialize = false;
                    } // only need to write out one field

                    BoundField boundField = createBoundField(context, field, name, TypeToken.get(fieldType), serialize, deserialize);
                    // put returns the entry already stored under this name, and the first such
                    // collision among this field's names is kept for the error below. Because the
                    // map spans the whole hierarchy, a clash can also be between a subclass field
                    // and a superclass field with the same JSON name.
                    BoundField replaced = result.put(name, boundField);
                    if (previous == null) {
                        previous = replaced;
                    }
                }
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.name);
                }
            }
            // Moves to the superclass, resolved against the current type, so for class A extends
            // B<Integer> the fields of B see Integer for B's type parameter.
            type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    /**
     * One JSON name bound to one field. Several BoundFields share a field when it has alternate
     * names, and the two flags say which directions apply.
     */
    abstract static class BoundField {
        final String name;
        final boolean serialized;
        final boolean deserialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract boolean isWritten(Object value) throws IllegalAccessException;

        abstract void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

        abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;
    }

    public static final class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            // A JSON null gives a null result without constructing an instance.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }

            T instance = constructor.construct();

            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    BoundField field = boundFields.get(name);
                    // Names missing from the map, or bound only for writing, have their whole
                    // value skipped, so unknown nested objects and arrays are consumed.
                    if (field == null || !field.deserialized) {
                        reader.skipValue();
                    } else {
                        field.read(reader, instance);
                    }
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the reader, such as a token of the wrong kind, is
                // reported as malformed JSON.
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Every bound field was made accessible in getBoundFields, so an access failure
                // here is treated as impossible.
                throw new AssertionError(e);
            }
            reader.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter writer, T value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }

            writer.beginObject();
            try {
                // Iterates in map order: subclass fields before superclass fields, each class in
                // getDeclaredFields order.
                for (BoundField boundField : boundFields.values()) {
                    if (boundField.isWritten(value)) {
                        writer.name(boundField.name);
                        boundField.write(writer, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            writer.endObject();
        }
    }
}
