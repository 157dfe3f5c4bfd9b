// Stand-in for Cloud Firestore (not served to this build): maps objects to field maps and back with Jackson, as
// Firestore does: a property is a public getter (getX / isX -> "x") or public field not marked @Exclude; values go
// in through public setters or public fields; unknown fields are ignored; whole numbers come back as Long, others as
// Double; dates are kept as their milliseconds.
package com.google.firebase.firestore;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.Map;

class Mapper {
    static final TypeReference<Map<String, Object>> FIELDS = new TypeReference<Map<String, Object>>() {
    };

    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    return member.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(member);
                }
            });

    static Map<String, Object> toMap(Object object) {
        return JSON.convertValue(object, FIELDS);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        return JSON.convertValue(data, valueType);
    }
}
