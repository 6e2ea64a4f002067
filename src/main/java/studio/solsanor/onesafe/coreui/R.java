package studio.solsanor.onesafe.coreui;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int os_ic_check = 2131231358;

        public static int os_ic_sample = 2131231359;

        public static int os_top_image_card_sample = 2131231360;

        private drawable() {
        }
    }

    public static final class font {
        public static int consola = 2131296256;

        private font() {
        }
    }
}
