// A small replacement for Couchbase Lite's Collation class, written for this project (not the real
// library).
package com.couchbase.lite;

import java.text.Collator;
import java.util.Locale;

/** How text is ordered, applied with Expression.collate. */
public abstract class Collation {
    Collation() {
    }

    public static Unicode unicode() {
        return new Unicode();
    }

    abstract int compare(String a, String b);

    /** Unicode collation (java.text.Collator), optionally ignoring case or accents. */
    public static class Unicode extends Collation {
        private boolean ignoreCase;
        private boolean ignoreAccents;
        private Collator collator;

        Unicode() {
        }

        public Unicode ignoreCase(boolean ignore) {
            ignoreCase = ignore;
            collator = null;
            return this;
        }

        public Unicode ignoreAccents(boolean ignore) {
            ignoreAccents = ignore;
            collator = null;
            return this;
        }

        @Override
        int compare(String a, String b) {
            Collator c = collator;
            if (c == null) {
                c = Collator.getInstance(Locale.ROOT);
                // With accents ignored, case is ignored too here (PRIMARY strength); in Couchbase
                // Lite the two options are independent.
                c.setStrength(ignoreAccents ? Collator.PRIMARY
                        : ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
                collator = c;
            }
            return c.compare(a, b);
        }
    }
}
