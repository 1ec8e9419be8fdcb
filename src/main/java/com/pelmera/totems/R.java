package com.pelmera.totems;

public final class R {
    public static final class array {
        public static final int chapter_texts=0x7f050001;
        public static final int character_texts__continue=0x7f050005;
        public static final int character_texts__first_introduction=0x7f050004;
        public static final int character_texts__happy_but_still_other_needed=0x7f05000b;
        public static final int character_texts__large_statue_titles=0x7f050008;
        public static final int character_texts__later_talk=0x7f05000d;
        public static final int character_texts__please_find_for_me=0x7f050006;
        public static final int character_texts__please_find_for_me__continued=0x7f050009;
        public static final int character_texts__satisfied=0x7f05000c;
        public static final int character_texts__small_statue_titles=0x7f050007;
        public static final int character_texts__thats_not_what_i_needed=0x7f05000a;
        public static final int musician_character_volume_settings_texts=0x7f050003;
        public static final int storyparts=0x7f050002;
        public static final int task_cards=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int ouya_icon=0x7f020002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int author=0x7f040001;
        public static final int evil_demo_sentence=0x7f04000e;
        public static final int historian_choice=0x7f04000b;
        public static final int machine_build_demo_sentence=0x7f04000f;
        public static final int machine_part_found=0x7f040010;
        public static final int musician_character_introduction=0x7f04000d;
        public static final int photographer_error=0x7f040013;
        public static final int photographer_introduction=0x7f040011;
        public static final int photographer_question=0x7f040012;
        public static final int sound_character__happy_but_still_other_needed=0x7f04001e;
        public static final int sound_character__please_find_for_me=0x7f04001c;
        public static final int sound_character__satisfied=0x7f04001f;
        public static final int sound_character__thats_not_what_i_needed=0x7f04001d;
        public static final int sound_drinker_step=0x7f040016;
        public static final int sound_gui_button=0x7f040014;
        public static final int sound_object_drop=0x7f04001a;
        public static final int sound_object_merge_halves=0x7f04001b;
        public static final int sound_object_pickup=0x7f040019;
        public static final int sound_object_totem_part_vanish=0x7f040018;
        public static final int sound_teleport=0x7f040015;
        public static final int sound_totemmaker_pilepart=0x7f040017;
        public static final int sub_title=0x7f040004;
        public static final int sub_title_author=0x7f040005;
        public static final int title=0x7f040003;
        public static final int totemmaker_gamestart=0x7f040006;
        public static final int totemmaker_hints=0x7f04000c;
        public static final int totemmaker_introduction_one=0x7f040007;
        public static final int totemmaker_introduction_two=0x7f040008;
        public static final int totemmaker_more_needed=0x7f040009;
        public static final int totemmaker_pole_completed=0x7f04000a;
        public static final int website=0x7f040002;
    }
}
