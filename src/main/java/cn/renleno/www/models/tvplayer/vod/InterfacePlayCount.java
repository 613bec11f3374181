/*
 * An empty class with no fields or methods; it carries no data.
 */
package cn.renleno.www.models.tvplayer.vod;

public class InterfacePlayCount {
}
