/*
 * Gives each campaign event kind an integer read through getValue; CMP_REPORTAPI is 1.
 */
package velverix.util.config.types;

public class CampaignApi {
    public enum CampaignEvent {
        CMP_REPORTAPI(1);

        private final int value;

        CampaignEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
