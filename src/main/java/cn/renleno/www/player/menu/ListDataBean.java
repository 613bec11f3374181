/*
 * Pairs a button label with its string resource id, which ControlFragment uses as the click tag.
 */
package cn.renleno.www.player.menu;

public class ListDataBean {

	public String content;
	public int content_id;

	public ListDataBean(String content, int content_id) {
		this.content = content;
		this.content_id = content_id;
	}

}
