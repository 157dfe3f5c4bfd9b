// Stand-in for Cloud Firestore (not served to this build): marks a getter, setter or field that
// the stand-in's mapper (Mapper) leaves out when it reads or writes a document.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
