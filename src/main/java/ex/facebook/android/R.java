package ex.facebook.android;

public final class R {
    public static final class drawable {
        public static final int close = 2130837702;
        public static final int facebook_icon = 2130837832;
    }

}
