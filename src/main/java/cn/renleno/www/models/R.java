package cn.renleno.www.models;

public final class R {
}
