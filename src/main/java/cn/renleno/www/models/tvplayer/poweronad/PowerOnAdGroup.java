/*
 * An empty class with no fields or methods of its own.
 */
package cn.renleno.www.models.tvplayer.poweronad;

public class PowerOnAdGroup {
}
