package cn.renleno.www.lame;

public final class R {

    private R() {

    }
}
