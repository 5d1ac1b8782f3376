package universal.tools.notifications;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int banner = 0x7f060057;
        public static final int banner_background = 0x7f060058;
        public static final int banner_icon_default = 0x7f060085;
        public static final int icon = 0x7f0600e7;
    }
    public static final class id {
        private id() {}

        public static final int image_app = 0x7f0700ad;
        public static final int image_app_background = 0x7f0700ae;
        public static final int image_icon_app = 0x7f0700af;
        public static final int image_icon_item = 0x7f0700b0;
        public static final int image_pic = 0x7f0700b1;
        public static final int layout = 0x7f0700bf;
        public static final int layout_back = 0x7f0700c0;
        public static final int layout_content = 0x7f0700c1;
        public static final int rel_lyt = 0x7f0700e1;
        public static final int text = 0x7f070110;
        public static final int title = 0x7f070117;
    }
    public static final class color {
        private color() {}

        public static final int white = 0x7f040093;
    }
    public static final class layout {
        private layout() {}

        public static final int custom_notification = 0x7f090025;
        public static final int custom_notification_small = 0x7f090026;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0b0028;
    }
}
