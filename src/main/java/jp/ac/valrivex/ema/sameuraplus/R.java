package jp.ac.valrivex.ema.sameuraplus;

public final class R {

    public static final class color {
        public static int black = 2130968578;
        public static int purple_200 = 2130968623;
        public static int purple_500 = 2130968624;
        public static int purple_700 = 2130968625;
        public static int teal_200 = 2130968626;
        public static int teal_700 = 2130968627;
        public static int white = 2130968630;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131099685;
        public static int ic_launcher_foreground = 2131099686;
        public static int ic_launcher_monochrome = 2131099687;

        private drawable() {
        }
    }

    public static final class layout {
        public static int sameura_plus_widget_stub = 2131362958;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131558403;
        public static int widget_description = 2131558502;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_早明浦プラス = 2131623977;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;
        public static int sameura_plus_widget_info = 2131755010;

        private xml() {
        }
    }

    private R() {
    }
}
