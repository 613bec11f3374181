package com.garlarel.xalertdialog;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int error_frame_in = 2130771989;
        public static final int error_x_in = 2130771990;
        public static final int loading_animation = 2130771995;
        public static final int modal_in = 2130771996;
        public static final int modal_out = 2130771997;
        public static final int success_bow_roate = 2130772005;
        public static final int success_mask_layout = 2130772006;

        private anim() {
        }
    }

    public static final class attr {
        public static final int fromDeg = 2130968815;
        public static final int matProg_barColor = 2130968913;
        public static final int matProg_barSpinCycleTime = 2130968914;
        public static final int matProg_barWidth = 2130968915;
        public static final int matProg_circleRadius = 2130968916;
        public static final int matProg_fillRadius = 2130968917;
        public static final int matProg_linearProgress = 2130968918;
        public static final int matProg_progressIndeterminate = 2130968919;
        public static final int matProg_rimColor = 2130968920;
        public static final int matProg_rimWidth = 2130968921;
        public static final int matProg_spinSpeed = 2130968922;
        public static final int pivotX = 2130968957;
        public static final int pivotY = 2130968958;
        public static final int rollType = 2130968979;
        public static final int toDeg = 2130969122;

        private attr() {
        }
    }

    public static final class color {
        public static final int black_transparent = 2131099690;
        public static final int blue_btn_bg_color = 2131099697;
        public static final int blue_btn_bg_pressed_color = 2131099698;
        public static final int button_text_color = 2131099716;
        public static final int error_stroke_color = 2131099787;
        public static final int float_transparent = 2131099794;
        public static final int gray_btn_bg_color = 2131099805;
        public static final int gray_btn_bg_pressed_color = 2131099806;
        public static final int material_blue_grey_80 = 2131099847;
        public static final int material_blue_grey_90 = 2131099849;
        public static final int material_blue_grey_95 = 2131099851;
        public static final int material_deep_teal_20 = 2131099853;
        public static final int material_deep_teal_50 = 2131099855;
        public static final int red_btn_bg_color = 2131099938;
        public static final int red_btn_bg_pressed_color = 2131099939;
        public static final int success_stroke_color = 2131099968;
        public static final int sweet_dialog_bg_color = 2131099969;
        public static final int text_color = 2131099979;
        public static final int trans_success_stroke_color = 2131099990;
        public static final int warning_stroke_color = 2131099995;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int alert_width = 2131165261;
        public static final int common_circle_width = 2131165268;
        public static final int progress_circle_radius = 2131165457;
        public static final int px1 = 2131165458;
        public static final int px10 = 2131165459;
        public static final int px100 = 2131165460;
        public static final int px101 = 2131165471;
        public static final int px102 = 2131165482;
        public static final int px103 = 2131165493;
        public static final int px104 = 2131165504;
        public static final int px105 = 2131165515;
        public static final int px106 = 2131165526;
        public static final int px107 = 2131165537;
        public static final int px108 = 2131165548;
        public static final int px109 = 2131165559;
        public static final int px11 = 2131165570;
        public static final int px110 = 2131165571;
        public static final int px111 = 2131165582;
        public static final int px112 = 2131165593;
        public static final int px113 = 2131165604;
        public static final int px114 = 2131165615;
        public static final int px115 = 2131165626;
        public static final int px116 = 2131165637;
        public static final int px117 = 2131165648;
        public static final int px118 = 2131165659;
        public static final int px119 = 2131165670;
        public static final int px12 = 2131165681;
        public static final int px120 = 2131165682;
        public static final int px121 = 2131165693;
        public static final int px122 = 2131165704;
        public static final int px123 = 2131165715;
        public static final int px124 = 2131165726;
        public static final int px125 = 2131165737;
        public static final int px126 = 2131165748;
        public static final int px127 = 2131165759;
        public static final int px128 = 2131165770;
        public static final int px129 = 2131165772;
        public static final int px13 = 2131165773;
        public static final int px130 = 2131165774;
        public static final int px131 = 2131165775;
        public static final int px132 = 2131165776;
        public static final int px133 = 2131165777;
        public static final int px134 = 2131165778;
        public static final int px135 = 2131165779;
        public static final int px136 = 2131165780;
        public static final int px137 = 2131165782;
        public static final int px138 = 2131165783;
        public static final int px139 = 2131165784;
        public static final int px14 = 2131165785;
        public static final int px140 = 2131165786;
        public static final int px141 = 2131165787;
        public static final int px142 = 2131165788;
        public static final int px143 = 2131165789;
        public static final int px144 = 2131165790;
        public static final int px145 = 2131165791;
        public static final int px146 = 2131165792;
        public static final int px147 = 2131165793;
        public static final int px148 = 2131165794;
        public static final int px149 = 2131165795;
        public static final int px15 = 2131165796;
        public static final int px150 = 2131165797;
        public static final int px151 = 2131165798;
        public static final int px152 = 2131165799;
        public static final int px153 = 2131165800;
        public static final int px154 = 2131165801;
        public static final int px155 = 2131165802;
        public static final int px156 = 2131165803;
        public static final int px157 = 2131165804;
        public static final int px158 = 2131165805;
        public static final int px159 = 2131165806;
        public static final int px16 = 2131165807;
        public static final int px160 = 2131165808;
        public static final int px161 = 2131165809;
        public static final int px162 = 2131165810;
        public static final int px163 = 2131165811;
        public static final int px164 = 2131165812;
        public static final int px165 = 2131165813;
        public static final int px166 = 2131165814;
        public static final int px167 = 2131165815;
        public static final int px168 = 2131165816;
        public static final int px169 = 2131165817;
        public static final int px17 = 2131165818;
        public static final int px170 = 2131165819;
        public static final int px171 = 2131165820;
        public static final int px172 = 2131165821;
        public static final int px173 = 2131165822;
        public static final int px174 = 2131165823;
        public static final int px175 = 2131165824;
        public static final int px176 = 2131165825;
        public static final int px177 = 2131165826;
        public static final int px178 = 2131165827;
        public static final int px179 = 2131165828;
        public static final int px18 = 2131165829;
        public static final int px180 = 2131165830;
        public static final int px181 = 2131165831;
        public static final int px182 = 2131165832;
        public static final int px183 = 2131165833;
        public static final int px184 = 2131165834;
        public static final int px185 = 2131165835;
        public static final int px186 = 2131165836;
        public static final int px187 = 2131165837;
        public static final int px188 = 2131165838;
        public static final int px189 = 2131165839;
        public static final int px19 = 2131165840;
        public static final int px190 = 2131165841;
        public static final int px191 = 2131165842;
        public static final int px192 = 2131165843;
        public static final int px193 = 2131165844;
        public static final int px194 = 2131165845;
        public static final int px195 = 2131165846;
        public static final int px196 = 2131165847;
        public static final int px197 = 2131165848;
        public static final int px198 = 2131165849;
        public static final int px199 = 2131165850;
        public static final int px2 = 2131165851;
        public static final int px20 = 2131165852;
        public static final int px200 = 2131165853;
        public static final int px201 = 2131165854;
        public static final int px202 = 2131165855;
        public static final int px203 = 2131165856;
        public static final int px204 = 2131165857;
        public static final int px205 = 2131165858;
        public static final int px206 = 2131165859;
        public static final int px207 = 2131165860;
        public static final int px208 = 2131165861;
        public static final int px209 = 2131165862;
        public static final int px21 = 2131165863;
        public static final int px210 = 2131165864;
        public static final int px211 = 2131165865;
        public static final int px212 = 2131165866;
        public static final int px213 = 2131165867;
        public static final int px214 = 2131165868;
        public static final int px215 = 2131165869;
        public static final int px216 = 2131165870;
        public static final int px217 = 2131165871;
        public static final int px218 = 2131165872;
        public static final int px219 = 2131165873;
        public static final int px22 = 2131165874;
        public static final int px220 = 2131165875;
        public static final int px221 = 2131165876;
        public static final int px222 = 2131165877;
        public static final int px223 = 2131165878;
        public static final int px224 = 2131165879;
        public static final int px225 = 2131165880;
        public static final int px226 = 2131165881;
        public static final int px227 = 2131165882;
        public static final int px228 = 2131165883;
        public static final int px229 = 2131165884;
        public static final int px23 = 2131165885;
        public static final int px230 = 2131165886;
        public static final int px231 = 2131165887;
        public static final int px232 = 2131165888;
        public static final int px233 = 2131165889;
        public static final int px234 = 2131165890;
        public static final int px235 = 2131165891;
        public static final int px236 = 2131165892;
        public static final int px237 = 2131165893;
        public static final int px238 = 2131165894;
        public static final int px239 = 2131165895;
        public static final int px24 = 2131165896;
        public static final int px240 = 2131165897;
        public static final int px241 = 2131165898;
        public static final int px242 = 2131165899;
        public static final int px243 = 2131165900;
        public static final int px244 = 2131165901;
        public static final int px245 = 2131165902;
        public static final int px246 = 2131165903;
        public static final int px247 = 2131165904;
        public static final int px248 = 2131165905;
        public static final int px249 = 2131165906;
        public static final int px25 = 2131165907;
        public static final int px250 = 2131165908;
        public static final int px251 = 2131165909;
        public static final int px252 = 2131165910;
        public static final int px253 = 2131165911;
        public static final int px254 = 2131165912;
        public static final int px255 = 2131165913;
        public static final int px256 = 2131165914;
        public static final int px257 = 2131165915;
        public static final int px258 = 2131165916;
        public static final int px259 = 2131165917;
        public static final int px26 = 2131165918;
        public static final int px260 = 2131165919;
        public static final int px261 = 2131165920;
        public static final int px262 = 2131165921;
        public static final int px263 = 2131165922;
        public static final int px264 = 2131165923;
        public static final int px265 = 2131165924;
        public static final int px266 = 2131165925;
        public static final int px267 = 2131165926;
        public static final int px268 = 2131165927;
        public static final int px269 = 2131165928;
        public static final int px27 = 2131165929;
        public static final int px270 = 2131165930;
        public static final int px271 = 2131165931;
        public static final int px272 = 2131165932;
        public static final int px273 = 2131165933;
        public static final int px274 = 2131165934;
        public static final int px275 = 2131165935;
        public static final int px276 = 2131165936;
        public static final int px277 = 2131165937;
        public static final int px278 = 2131165938;
        public static final int px279 = 2131165939;
        public static final int px28 = 2131165940;
        public static final int px280 = 2131165941;
        public static final int px281 = 2131165942;
        public static final int px282 = 2131165943;
        public static final int px283 = 2131165944;
        public static final int px284 = 2131165945;
        public static final int px285 = 2131165946;
        public static final int px286 = 2131165947;
        public static final int px287 = 2131165948;
        public static final int px288 = 2131165949;
        public static final int px289 = 2131165950;
        public static final int px29 = 2131165951;
        public static final int px290 = 2131165952;
        public static final int px291 = 2131165953;
        public static final int px292 = 2131165954;
        public static final int px293 = 2131165955;
        public static final int px294 = 2131165956;
        public static final int px295 = 2131165957;
        public static final int px296 = 2131165958;
        public static final int px297 = 2131165959;
        public static final int px298 = 2131165960;
        public static final int px299 = 2131165961;
        public static final int px3 = 2131165962;
        public static final int px30 = 2131165963;
        public static final int px300 = 2131165964;
        public static final int px301 = 2131165965;
        public static final int px302 = 2131165966;
        public static final int px303 = 2131165967;
        public static final int px304 = 2131165968;
        public static final int px305 = 2131165969;
        public static final int px306 = 2131165970;
        public static final int px307 = 2131165971;
        public static final int px308 = 2131165972;
        public static final int px309 = 2131165973;
        public static final int px31 = 2131165974;
        public static final int px310 = 2131165975;
        public static final int px311 = 2131165976;
        public static final int px312 = 2131165977;
        public static final int px313 = 2131165978;
        public static final int px314 = 2131165979;
        public static final int px315 = 2131165980;
        public static final int px316 = 2131165981;
        public static final int px317 = 2131165982;
        public static final int px318 = 2131165983;
        public static final int px319 = 2131165984;
        public static final int px32 = 2131165985;
        public static final int px320 = 2131165986;
        public static final int px321 = 2131165987;
        public static final int px322 = 2131165988;
        public static final int px323 = 2131165989;
        public static final int px324 = 2131165990;
        public static final int px325 = 2131165991;
        public static final int px326 = 2131165992;
        public static final int px327 = 2131165993;
        public static final int px328 = 2131165994;
        public static final int px329 = 2131165995;
        public static final int px33 = 2131165996;
        public static final int px330 = 2131165997;
        public static final int px331 = 2131165998;
        public static final int px332 = 2131165999;
        public static final int px333 = 2131166000;
        public static final int px334 = 2131166001;
        public static final int px335 = 2131166002;
        public static final int px336 = 2131166003;
        public static final int px337 = 2131166004;
        public static final int px338 = 2131166005;
        public static final int px339 = 2131166006;
        public static final int px34 = 2131166007;
        public static final int px340 = 2131166008;
        public static final int px341 = 2131166009;
        public static final int px342 = 2131166010;
        public static final int px343 = 2131166011;
        public static final int px344 = 2131166012;
        public static final int px345 = 2131166013;
        public static final int px346 = 2131166014;
        public static final int px347 = 2131166015;
        public static final int px348 = 2131166016;
        public static final int px349 = 2131166017;
        public static final int px35 = 2131166018;
        public static final int px350 = 2131166019;
        public static final int px351 = 2131166020;
        public static final int px352 = 2131166021;
        public static final int px353 = 2131166022;
        public static final int px354 = 2131166023;
        public static final int px355 = 2131166024;
        public static final int px356 = 2131166025;
        public static final int px357 = 2131166026;
        public static final int px358 = 2131166027;
        public static final int px359 = 2131166028;
        public static final int px36 = 2131166029;
        public static final int px360 = 2131166030;
        public static final int px361 = 2131166031;
        public static final int px362 = 2131166032;
        public static final int px363 = 2131166033;
        public static final int px364 = 2131166034;
        public static final int px365 = 2131166035;
        public static final int px366 = 2131166036;
        public static final int px367 = 2131166037;
        public static final int px368 = 2131166038;
        public static final int px369 = 2131166039;
        public static final int px37 = 2131166040;
        public static final int px370 = 2131166041;
        public static final int px371 = 2131166042;
        public static final int px372 = 2131166043;
        public static final int px373 = 2131166044;
        public static final int px374 = 2131166045;
        public static final int px375 = 2131166046;
        public static final int px376 = 2131166047;
        public static final int px377 = 2131166048;
        public static final int px378 = 2131166049;
        public static final int px379 = 2131166050;
        public static final int px38 = 2131166051;
        public static final int px380 = 2131166052;
        public static final int px381 = 2131166053;
        public static final int px382 = 2131166054;
        public static final int px383 = 2131166055;
        public static final int px384 = 2131166056;
        public static final int px385 = 2131166057;
        public static final int px386 = 2131166058;
        public static final int px387 = 2131166059;
        public static final int px388 = 2131166060;
        public static final int px389 = 2131166061;
        public static final int px39 = 2131166062;
        public static final int px390 = 2131166063;
        public static final int px391 = 2131166064;
        public static final int px392 = 2131166065;
        public static final int px393 = 2131166066;
        public static final int px394 = 2131166067;
        public static final int px395 = 2131166068;
        public static final int px396 = 2131166069;
        public static final int px397 = 2131166070;
        public static final int px398 = 2131166071;
        public static final int px399 = 2131166072;
        public static final int px4 = 2131166073;
        public static final int px40 = 2131166074;
        public static final int px400 = 2131166075;
        public static final int px41 = 2131166085;
        public static final int px42 = 2131166096;
        public static final int px43 = 2131166107;
        public static final int px44 = 2131166118;
        public static final int px45 = 2131166129;
        public static final int px450 = 2131166130;
        public static final int px46 = 2131166140;
        public static final int px47 = 2131166151;
        public static final int px48 = 2131166162;
        public static final int px49 = 2131166173;
        public static final int px5 = 2131166184;
        public static final int px50 = 2131166185;
        public static final int px500 = 2131166186;
        public static final int px51 = 2131166196;
        public static final int px52 = 2131166207;
        public static final int px520 = 2131166208;
        public static final int px53 = 2131166218;
        public static final int px54 = 2131166229;
        public static final int px55 = 2131166240;
        public static final int px550 = 2131166241;
        public static final int px56 = 2131166251;
        public static final int px57 = 2131166262;
        public static final int px58 = 2131166273;
        public static final int px59 = 2131166284;
        public static final int px6 = 2131166295;
        public static final int px60 = 2131166296;
        public static final int px61 = 2131166307;
        public static final int px62 = 2131166318;
        public static final int px63 = 2131166329;
        public static final int px64 = 2131166340;
        public static final int px65 = 2131166351;
        public static final int px66 = 2131166362;
        public static final int px67 = 2131166373;
        public static final int px68 = 2131166384;
        public static final int px69 = 2131166395;
        public static final int px7 = 2131166406;
        public static final int px70 = 2131166407;
        public static final int px71 = 2131166418;
        public static final int px72 = 2131166429;
        public static final int px73 = 2131166440;
        public static final int px74 = 2131166451;
        public static final int px75 = 2131166462;
        public static final int px76 = 2131166473;
        public static final int px77 = 2131166484;
        public static final int px78 = 2131166495;
        public static final int px79 = 2131166506;
        public static final int px8 = 2131166517;
        public static final int px80 = 2131166518;
        public static final int px81 = 2131166529;
        public static final int px82 = 2131166540;
        public static final int px83 = 2131166551;
        public static final int px84 = 2131166562;
        public static final int px85 = 2131166573;
        public static final int px86 = 2131166584;
        public static final int px87 = 2131166595;
        public static final int px88 = 2131166606;
        public static final int px89 = 2131166617;
        public static final int px9 = 2131166628;
        public static final int px90 = 2131166629;
        public static final int px91 = 2131166640;
        public static final int px92 = 2131166651;
        public static final int px93 = 2131166662;
        public static final int px94 = 2131166673;
        public static final int px95 = 2131166684;
        public static final int px96 = 2131166695;
        public static final int px97 = 2131166706;
        public static final int px98 = 2131166717;
        public static final int px99 = 2131166728;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int blue_button_background = 2131230839;
        public static final int dialog_background = 2131230920;
        public static final int error_center_x = 2131230946;
        public static final int error_circle = 2131230947;
        public static final int gray_button_background = 2131230968;
        public static final int loading = 2131231046;
        public static final int loading_custom = 2131231047;
        public static final int red_button_background = 2131231114;
        public static final int shape_dialog_redius_gray = 2131231186;
        public static final int success_bow = 2131231218;
        public static final int success_circle = 2131231219;
        public static final int warning_circle = 2131231258;
        public static final int warning_sigh = 2131231259;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cancel_button = 2131296415;
        public static final int confirm_button = 2131296454;
        public static final int content_text = 2131296460;
        public static final int custom_image = 2131296480;
        public static final int dialog_view = 2131296493;
        public static final int error_frame = 2131296548;
        public static final int error_x = 2131296549;
        public static final int iv_loading = 2131296893;
        public static final int ll_ok_cancel = 2131296954;
        public static final int loading = 2131296983;
        public static final int mask_left = 2131297001;
        public static final int mask_right = 2131297002;
        public static final int progressWheel = 2131297077;
        public static final int progress_dialog = 2131297085;
        public static final int success_frame = 2131297282;
        public static final int success_tick = 2131297283;
        public static final int title_text = 2131297355;
        public static final int tv_loading_tx = 2131297462;
        public static final int warning_frame = 2131297601;
        public static final int x = 2131297612;
        public static final int y = 2131297613;
        public static final int z = 2131297614;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492906;
        public static final int alert_dialog = 2131492920;
        public static final int dialog_loading = 2131492989;

        private layout() {
        }
    }

    public static final class string {
        public static final int LOADING = 2131623936;
        public static final int action_settings = 2131623982;
        public static final int app_name = 2131624025;
        public static final int default_progressbar = 2131624082;
        public static final int dialog_cancel = 2131624087;
        public static final int dialog_default_title = 2131624088;
        public static final int dialog_ok = 2131624089;
        public static final int hello_world = 2131624136;

        private string() {
        }
    }

    public static final class style {
        public static final int alert_dialog = 2131689994;
        public static final int dialog_blue_button = 2131689999;
        public static final int loading_dialog = 2131690006;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ProgressWheel = new int[]{attr.matProg_barColor, attr.matProg_barSpinCycleTime, attr.matProg_barWidth, attr.matProg_circleRadius, attr.matProg_fillRadius, attr.matProg_linearProgress, attr.matProg_progressIndeterminate, attr.matProg_rimColor, attr.matProg_rimWidth, attr.matProg_spinSpeed};
        public static final int ProgressWheel_matProg_barColor = 0;
        public static final int ProgressWheel_matProg_barSpinCycleTime = 1;
        public static final int ProgressWheel_matProg_barWidth = 2;
        public static final int ProgressWheel_matProg_circleRadius = 3;
        public static final int ProgressWheel_matProg_fillRadius = 4;
        public static final int ProgressWheel_matProg_linearProgress = 5;
        public static final int ProgressWheel_matProg_progressIndeterminate = 6;
        public static final int ProgressWheel_matProg_rimColor = 7;
        public static final int ProgressWheel_matProg_rimWidth = 8;
        public static final int ProgressWheel_matProg_spinSpeed = 9;
        public static final int[] Rotate3dAnimation = new int[]{attr.fromDeg, attr.pivotX, attr.pivotY, attr.rollType, attr.toDeg};
        public static final int Rotate3dAnimation_fromDeg = 0;
        public static final int Rotate3dAnimation_pivotX = 1;
        public static final int Rotate3dAnimation_pivotY = 2;
        public static final int Rotate3dAnimation_rollType = 3;
        public static final int Rotate3dAnimation_toDeg = 4;

        private styleable() {
        }
    }
}
