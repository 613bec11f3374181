package cn.renleno.www.constant;

public final class R {
}
