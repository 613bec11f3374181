/*
 * Produces random sample data, a Chinese-style person name and a short queue number, both partly
 * derived from the current clock.
 */
package cn.renleno.www.player.utils.tool;

import java.util.Random;

public class ChineseNameGenerator {
    private static final String[] SURNAMES = {
            "李", "王", "张", "刘", "陈", "杨", "赵", "黄", "周", "吴",
            "徐", "孙", "胡", "朱", "高", "林", "何", "郭", "马", "罗"
    };

    private static final String[] MALE_NAMES = {
            "伟", "强", "磊", "洋", "勇", "杰", "涛", "明", "超", "鹏", "刚",
            "浩", "宇", "峰", "军", "波", "平", "辉","东","华"
    };

    private static final String[] FEMALE_NAMES = {
            "芳", "娜", "秀英", "敏", "静", "丽", "艳", "娟", "霞", "萍",
            "玉兰", "桂英", "红", "金", "春", "玲", "雪","梅", "琴", "颖"
    };

    private static final String[] LETTERS = new String[]{"A","B","C","D","E","F","G"};

    public static String generateName() {

        // Gender comes from the clock's millisecond parity, not from random, and names come out
        // two or three characters long, since a one-character given name may get a second one from
        // the same list.
        boolean isMale = (System.currentTimeMillis()%2)==0;

        Random random = new Random();

        String surname = SURNAMES[random.nextInt(SURNAMES.length)];
        String firstName = isMale ?
                MALE_NAMES[random.nextInt(MALE_NAMES.length)] :
                FEMALE_NAMES[random.nextInt(FEMALE_NAMES.length)];

        // 有一定概率生成双字名
        if (random.nextBoolean() && firstName.length() == 1) {
            firstName += isMale ?
                    MALE_NAMES[random.nextInt(MALE_NAMES.length)] :
                    FEMALE_NAMES[random.nextInt(FEMALE_NAMES.length)];
        }

        return surname + firstName;
    }

    public static String generateQueueNo(){
        long time = System.currentTimeMillis();
        // The letter is time mod 7 and the number is time mod 1000 padded to three digits; e.g. a
        // time of 12345 ms gives 12345 mod 7 = 4, so "E", and 345, so "E345".
        String currentLetter = LETTERS[(int)(time%LETTERS.length)];
        String code1 = String.format("%s%03d",currentLetter,time%1000);

        String code = code1.replace(" ","");
        return code ;
    }
}
