package lib;

// The ad config, filled from the ad server's JSON.
public class AppDetail {
    /**
     * Gaps between reward videos in seconds. The last gap repeats.
     */
    public int[] retryIntervals;
    public Popup popup;

    public static class Popup {
        public boolean enabled;
        public String imageUrl;
        public String packageName;
        public String appName;
        public String downloadUrl;
        public String reportId;
        /**
         * Gaps between popups in seconds. An empty array opens none.
         */
        public int[] intervals;
    }
}
