package cn.renleno.www.playercomponents.components.util.view.gif.span;

/**
 * 被集成的span
 */
public interface IntegratedSpan {
}
