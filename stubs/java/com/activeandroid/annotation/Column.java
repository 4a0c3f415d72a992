// Stand-in for ActiveAndroid's @Column (com.activeandroid.annotation.Column): a field kept as a
// column, the unique groups it belongs to (with what a conflicting insert does) and its indexes.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    // ABORT is SQLite's own answer to a conflict; REPLACE drops the old row
    enum ConflictAction {
        /**
         * ActiveAndroid also has ROLLBACK, FAIL and IGNORE.
         */
        ABORT, REPLACE
    }

    String name() default "";

    String[] uniqueGroups() default {};

    ConflictAction onUniqueConflicts() default ConflictAction.ABORT;

    String[] indexGroups() default {};
}
