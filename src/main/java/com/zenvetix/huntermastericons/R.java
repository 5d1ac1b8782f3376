package com.zenvetix.huntermastericons;

public final class R {
    private R() { }
    public static final class drawable {
        public static final int banner_icon_1=2131099737;
        public static final int banner_icon_10=2131099738;
        public static final int banner_icon_100=2131099739;
        public static final int banner_icon_101=2131099740;
        public static final int banner_icon_102=2131099741;
        public static final int banner_icon_11=2131099742;
        public static final int banner_icon_12=2131099743;
        public static final int banner_icon_13=2131099744;
        public static final int banner_icon_150=2131099745;
        public static final int banner_icon_151=2131099746;
        public static final int banner_icon_152=2131099747;
        public static final int banner_icon_153=2131099748;
        public static final int banner_icon_154=2131099749;
        public static final int banner_icon_155=2131099750;
        public static final int banner_icon_156=2131099751;
        public static final int banner_icon_157=2131099752;
        public static final int banner_icon_2=2131099753;
        public static final int banner_icon_200=2131099754;
        public static final int banner_icon_201=2131099755;
        public static final int banner_icon_202=2131099756;
        public static final int banner_icon_203=2131099757;
        public static final int banner_icon_204=2131099758;
        public static final int banner_icon_205=2131099759;
        public static final int banner_icon_206=2131099760;
        public static final int banner_icon_250=2131099761;
        public static final int banner_icon_251=2131099762;
        public static final int banner_icon_252=2131099763;
        public static final int banner_icon_253=2131099764;
        public static final int banner_icon_254=2131099765;
        public static final int banner_icon_3=2131099766;
        public static final int banner_icon_300=2131099767;
        public static final int banner_icon_301=2131099768;
        public static final int banner_icon_302=2131099769;
        public static final int banner_icon_303=2131099770;
        public static final int banner_icon_4=2131099771;
        public static final int banner_icon_400=2131099772;
        public static final int banner_icon_401=2131099773;
        public static final int banner_icon_402=2131099774;
        public static final int banner_icon_403=2131099775;
        public static final int banner_icon_5=2131099776;
        public static final int banner_icon_6=2131099777;
        public static final int banner_icon_7=2131099778;
        public static final int banner_icon_8=2131099779;
        public static final int banner_icon_9=2131099780;
        public static final int notif_192=2131099880;
        public static final int notif_48=2131099881;

        private drawable() { }
    }
}
