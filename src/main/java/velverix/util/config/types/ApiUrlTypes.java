/*
 * Gives each URL kind an integer read through getValue; GET_UrlType is 1.
 */
package velverix.util.config.types;

public class ApiUrlTypes {
    public enum UrlType {
        GET_UrlType(1);

        private final int value;

        UrlType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
