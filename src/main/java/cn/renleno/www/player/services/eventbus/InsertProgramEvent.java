package cn.renleno.www.player.services.eventbus;

/**
 * 插播节目事件: insert 为 true 时插播开始, false 时插播结束
 */
public class InsertProgramEvent {

    private final boolean insert;

    public InsertProgramEvent(boolean insert) {
        this.insert = insert;
    }

    public boolean isInsert() {
        return insert;
    }
}
