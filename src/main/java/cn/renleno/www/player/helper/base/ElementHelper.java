/*
 * Static lookups over the program's Element tree and the Android view tree. Downward searches walk
 * an element's children depth-first and return the first match in pre-order, matching either the
 * "type" value in element data or the class of the element's view. Upward searches start at the
 * parent and climb getParent() until they find a match or pass the root. The last two methods pick
 * an item by its "state" value and load that item's "src" image file into an ImageView, so
 * setImageViewSrc depends on findItemData.
 */
package cn.renleno.www.player.helper.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.component.hospital.BroadcastAudio;
import cn.renleno.www.player.components.component.hospital.CheckMachineContainer;
import cn.renleno.www.player.components.component.hospital.ClinicRegistrationContainer;
import cn.renleno.www.player.components.component.hospital.MedicalHost;
import cn.renleno.www.player.components.component.hospital.util.QueuePrintButton;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.interfaces.IModelProvider;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * @Desc : 封装控件常用方法
 */
public class ElementHelper {
    /**
     * 获取指定类型Element
     */
    public static Element findElementView(Element view, String type) {
        // Depth-first: a child whose "type" equals the wanted type (ignoring case) is returned at
        // once; otherwise its own subtree is searched before the next sibling. A child with no
        // "type" value is skipped together with everything below it. getChildren() must be
        // non-null.
        if (view != null && view.getChildren().size() != 0) {
            List<Element> elements = view.getChildren();
            for (Element element : elements) {
                if (element.getElementData().get("type") != null) {
                    if (!element.getElementData().get("type").equalsIgnoreCase(type)) {
                        Element subElement = findElementView(element, type);
                        if (subElement == null) {
                            continue;
                        }
                        return subElement;
                    }
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * 根据性别名称获取指定Element
     */
    public static Element findElementByGender(Element view, String name) {
        // Only the root found by findDElement and that root's direct children are compared against
        // name; deeper elements are never searched. The first child whose "name" equals name wins,
        // and no match gives null. name must be non-null.
        Element topElement = findDElement(view);
        List<Element> elements = topElement.getChildren();
        if (name.equals(topElement.getElementData().get("name"))) {
            return topElement;
        }
        Element element = null;
        for (Element e : elements) {
            if ((e instanceof Element)) {
                if (name.equals(e.getElementData().get("name"))) {
                    element = e;
                }
            }
            if (element != null) break;
        }
        return element;
    }

    /**
     * 迭代查找最底层控件
     */
    public static Element findDElement(Element e) {
        // Climbs parents until one has no parent and returns that topmost element; e itself is
        // returned when it has no parent. e must be non-null.
        while (true) {
            if (e.getParent() == null) {
                return e;
            }
            e = e.getParent();
        }
    }

    /**
     * 查找BroadcastAudio组件对象
     */
    public static BroadcastAudio findBroadcastAudioByElement(Element element) {
        if (element == null) {
            return null;
        }
        List<Element> list = element.getChildren();
        if (list == null) {
            return null;
        }
        BroadcastAudio broadcastAudio = null;
        // The element's own view is not tested, only its descendants. Each child is tested and
        // then searched in full before its next sibling, so the result is the first BroadcastAudio
        // in pre-order, or null.
        for (Element element1 : list) {
            if ((element1.getView() instanceof BroadcastAudio)) {
                broadcastAudio = (BroadcastAudio) element1.getView();
                break;
            }
            broadcastAudio = findBroadcastAudioByElement(element1);
            if (broadcastAudio != null) {
                break;
            }
        }
        return broadcastAudio;
    }
    /**
     * 查找Medical组件对象
     */
    public static MedicalHost findMedicalHostByElement(Element element) {
        if (element == null) {
            return null;
        }
        List<Element> list = element.getChildren();
        if (list == null) {
            return null;
        }
        MedicalHost medicalHost = null;
        // Same pre-order search as findBroadcastAudioByElement, matching MedicalHost views.
        for (Element element1 : list) {
            if ((element1.getView() instanceof MedicalHost)) {
                medicalHost = (MedicalHost) element1.getView();
                break;
            }
            medicalHost = findMedicalHostByElement(element1);
            if (medicalHost != null) {
                break;
            }
        }
        return medicalHost;
    }

    /**
     * 查找签到容器
     */
    public static IModelProvider findCheckIModelProviderByView(Element view) {
        if (view == null) return null;
        // The starting element's own view is skipped; the first ancestor whose view implements
        // IModelProvider is returned, or null once the root is passed.
        Element vp = view.getParent();
        if (vp == null) return null;
        if (vp.getView() instanceof IModelProvider) return (IModelProvider) vp.getView();
        return findCheckIModelProviderByView(vp);
    }

    /**
     * 查找呼叫器容器
     */
    public static ClinicRegistrationContainer findClinicRegistrationContainerByElement(Element view) {
        if (view == null) return null;
        // Same upward walk as findCheckIModelProviderByView, matching a
        // ClinicRegistrationContainer view.
        Element vp = view.getParent();
        if (vp == null) return null;
        if (vp.getView() instanceof ClinicRegistrationContainer) return (ClinicRegistrationContainer) vp.getView();
        return findClinicRegistrationContainerByElement(vp);
    }

    /**
     * 查找一体签到机容器
     */
    public static CheckMachineContainer findCheckMachineContainerByElement(Element view) {
        if (view == null) return null;
        // Same upward walk, matching a CheckMachineContainer view.
        Element vp = view.getParent();
        if (vp == null) return null;
        if (vp.getView() instanceof CheckMachineContainer) return (CheckMachineContainer) vp.getView();
        return findCheckMachineContainerByElement(vp);
    }

    /**
     * 向上查找父节点数据
     */
    public static Element findElementByClass(Element element, Class<?> clazz) {
        if (element == null) return null;
        Element parent = element.getParent();
        while (parent != null) {
            // Unlike the other upward searches, this tests the Element object itself against
            // clazz, not its view. It loops instead of recursing, and the starting element is
            // excluded.
            if (clazz.isInstance(parent)) return parent;
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * 查找QueuePrintButton组件对象
     */
    public static QueuePrintButton findQueuePrintButtonByElement(Element element) {
        if (element == null) {
            return null;
        }
        List<Element> list = element.getChildren();
        if (list == null) {
            return null;
        }
        QueuePrintButton printButton = null;
        // Same pre-order search as the other downward finders, matching QueuePrintButton views.
        for (Element element1 : list) {
            if ((element1.getView() instanceof QueuePrintButton)) {
                printButton = (QueuePrintButton) element1.getView();
                break;
            }
            printButton = findQueuePrintButtonByElement(element1);
            if (printButton != null) {
                break;
            }
        }
        return printButton;
    }

    /**
     * 查找ProgramPlayer对象
     */
    public static ViewGroup findProgramPlayerByView(View view) {
        if (view == null) return null;
        ViewParent vp = view.getParent();
        if (vp == null) return null;
        // Climbs the Android ViewParent chain rather than the Element tree, returning the nearest
        // ProgramPlayer ancestor, or null when a null parent is reached.
        if (vp instanceof ProgramPlayer) return (ViewGroup) vp;
        return findProgramPlayerByView((View) vp);
    }

    /**
     * 查找ItenData对象
     *
     * @param state_v
     * @param element
     * @return
     */
    public static ItemData findItemData(String state_v, Element element) {
        // Returns the first item whose "state" equals state_v ignoring case. Items without "state"
        // never match, and a null item list gives null. element and its element data must be
        // non-null.
        List<ItemData> items = element.getElementData().getItems();
        if (items == null) return null;
        for (int i = 0; i < items.size(); i++) {
            ItemData itemData = items.get(i);
            String state = itemData.get("state");
            if (state != null && state.equalsIgnoreCase(state_v)) {
                return itemData;
            }
        }
        return null;
    }

    /**
     * 加载项下src属性的图片
     *
     * @param state
     * @param element
     * @param context
     * @param birdSituationImg
     */
    public static void setImageViewSrc(String state, Element element, Context context, ImageView birdSituationImg) {
        ItemData itemData = findItemData(state, element);
        if (itemData == null) return;
        String filename = itemData.get("src");
        if (TextUtils.isEmpty(filename)) return;
        // The path is the data provider's file prefix joined directly to the "src" value, with no
        // separator added. Each early return (no matching item, empty src, missing file) leaves
        // the ImageView untouched, so it keeps its previous image.
        String src = element.getDataProvider().getFilePrefix() + filename;
        File file = new File(src);
        if (!file.exists()) return;
        // Picasso decodes the file asynchronously and sets it on the ImageView later.
        Picasso.get().load(file).into(birdSituationImg);
    }
}
