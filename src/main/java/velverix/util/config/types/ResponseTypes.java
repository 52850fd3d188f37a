/*
 * Pairs each campaign response kind with a fixed numeric id read through getId. In BackendTest,
 * RATING's 1000 arrives as the qid of a sent rating.
 */
package velverix.util.config.types;

/**
 * Campaign response kinds reported by BulkResponseTask. The ids 1000 and 2001 to 2003 carry the
 * caller's value, 1001 a prebuilt data array; any other kind is sent under its name.
 */
public class ResponseTypes {
    public enum ResponseType {
        RATING(1000), SURVEY(1001), TEXT(2001), CHOICE(2002), SCALE(2003), DISMISSED(3000);

        private final int id;

        ResponseType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
