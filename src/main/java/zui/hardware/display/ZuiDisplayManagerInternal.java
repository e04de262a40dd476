package zui.hardware.display;

public class ZuiDisplayManagerInternal {
    /**
     * Holds the ZUI brightness fields of a power request. Both brightness values start at -1
     * until copyFrom fills them.
     */
    public static class ZuiDisplayPowerRequest {
        public int actualBrightnessWhenUserSet = -1;
        public int newBrightnessWhenUserSet = -1;
        public boolean turningTemporaryScreenBrightness = false;

        public ZuiDisplayPowerRequest() {
        }

        public void copyFrom(ZuiDisplayPowerRequest other) {

            this.actualBrightnessWhenUserSet =
                other.actualBrightnessWhenUserSet;
            this.newBrightnessWhenUserSet =
                    other.newBrightnessWhenUserSet;
            this.turningTemporaryScreenBrightness = other.turningTemporaryScreenBrightness;
        }

        /**
         * This overloads equals and does not override Object.equals, because the parameter is a
         * ZuiDisplayPowerRequest. It compares only these three fields.
         */
        public boolean equals(ZuiDisplayPowerRequest other) {
            return this.actualBrightnessWhenUserSet == other.actualBrightnessWhenUserSet
                    && this.newBrightnessWhenUserSet == other.newBrightnessWhenUserSet
                    && this.turningTemporaryScreenBrightness == other.turningTemporaryScreenBrightness;
        }

        @Override
        public String toString() {
            // The output begins with ", " and has no class name.
            return ", actualBrightnessWhenUserSet="
                    + this.actualBrightnessWhenUserSet
                    + ", newBrightnessWhenUserSet="
                    + this.newBrightnessWhenUserSet
                    + ", turningTemporaryScreenBrightness="
                    + this.turningTemporaryScreenBrightness;
        }
    }
}
