/*
 * Groups enums shared across the SDK: inbox message statuses with their wire values, and voting
 * types.
 */
package velverix.util.config;

public class SdkConstants {

    public static class Inbox {
        public enum Status {
            /**
             * ALL is a query choice rather than a status a message carries; InboxManager matches
             * it without comparing its 0.
             */
            ALL(0), UNREAD(1), READ(2), VIEWED(3), DELETED(4);

            private final int value;

            Status(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public static class Voting {
        public enum Type {
            VARIABLES
        }
    }
}
