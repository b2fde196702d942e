/*
 * Models a role in a parent/child hierarchy that stores permission bitmasks per tree module and
 * per model, and resolves the effective mask for one module. Each permission is one bit at a
 * four-bit step. Masks come in through the setters; Groups feeds them from the raw rows kept in
 * rightTemp. Resolution walks the module's parent chain up to "root", ANDing every stored mask it
 * meets, then ORs in what the descendant roles resolve to.
 */
package com.norrito.platform.permissions;

import com.norrito.platform.common.ParentBean;
import com.norrito.platform.model.TableModel;
import com.norrito.platform.tree.TreeModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色
 */
public class GroupBean extends ParentBean {
    private static final long serialVersionUID = 1L;

    /**
     * 所有未知的全都设置
     * hex:0x11111111
     */
    public static final int ALL_RIGHTS = 0x11111111;
    /**
     * hex:0x00000001
     */
    public static final int SHOW = (1);
    /**
     * hex:0x00000010
     */
    public static final int ADD = (1 << 4);
    /**
     * hex:0x00000100
     */
    public static final int MODIFY = (1 << 8);
    /**
     * hex:0x00001000
     */
    public static final int DEL = (1 << 12);
    /**
     * hex:0x00010000
     */
    public static final int DATA2EXCEL = (1 << 16);

    /**
     * Tests one bit and ignores the rest, e.g. isShow(0x11) is true.
     */
    public static boolean isShow(int right) {
        if ((right & SHOW) == SHOW) {
            return true;
        }
        return false;
    }

    public static boolean isAdd(int right) {
        if ((right & ADD) == ADD) {
            return true;
        }
        return false;
    }

    public static boolean isModify(int right) {
        if ((right & MODIFY) == MODIFY) {
            return true;
        }
        return false;
    }

    public static boolean isDel(int right) {
        if ((right & DEL) == DEL) {
            return true;
        }
        return false;
    }

    public static boolean isData2excel(int right) {
        if ((right & DATA2EXCEL) == DATA2EXCEL) {
            return true;
        }
        return false;
    }

    /**
     * Raw right rows loaded with the role. Groups reads moduleType, refname and rights from each
     * row and replays them through setModelRight or setTreeRight.
     */
    private List<Map<String, Object>> rightTemp;

    /**
     * The outer key 'T' or 'M' selects the kind of right, and the inner map goes from a name to
     * its mask. A missing outer key means the role stored no rights of that kind.
     */
    private Map<Character, Map<String, Integer>> rights = new HashMap<Character, Map<String, Integer>>();

    public GroupBean(String refname, String parent) {
        this.setRefname(refname);
        this.setParent(parent);
    }

    public GroupBean() {
    }

    /**
     * 设置树模块权限
     * @param tree	模块名称
     * @param right	权限
     */
    public void setTreeRight(String tree, int right) {
        Map<String, Integer> temp = this.rights.get('T');
        if (temp == null) {
            temp = new HashMap<String, Integer>();
            this.rights.put('T', temp);
        }
        // A second call for the same module replaces the earlier mask.
        temp.put(tree, right);
    }

    private int getTreeRight(GroupBean current, String tree, int rights) {
        int right = ALL_RIGHTS;
        // 子角色的权限并入本角色；没有这类权限的子角色不增加权限
        for (ParentBean temp : current.getChild()) {
            // The accumulated mask is passed into each child and ORed back, so a child without a
            // tree map returns only what it was given.
            rights |= getTreeRight((GroupBean) temp, tree, rights);
        }
        if (current.getTreeRights() == null) return rights;
        // Every module on the chain must be in TreeModule's map, or the parent lookup fails. For
        // example, if "b" stores 0x101 and its parent "a" stores 0x11, right = ALL_RIGHTS & 0x101
        // & 0x11 = 0x1, which is SHOW only.
        while (!"root".equals(tree)) {
            Integer result = current.getTreeRights().get(tree);
            if (result != null) {
                right &= result;
            }
            tree = TreeModule.getTreeModuleMap().get(tree).getParent();
        }
        return rights | right;
    }

    public int getTreeRight(String tree) {
        Map<String, Integer> temp = this.getTreeRights();
        // A role with no tree map gets ALL_RIGHTS at once, without its children being consulted.
        if (temp == null) return ALL_RIGHTS;
        return getTreeRight(this, tree, 0);
    }

    public Map<String, Integer> getTreeRights() {
        return this.rights.get('T');
    }

    /**
     * 设置模型权限
     * @param model	模型名称
     * @param right	权限
     */
    public void setModelRight(String model, int right) {
        Map<String, Integer> temp = this.rights.get('M');
        if (temp == null) {
            temp = new HashMap<String, Integer>();
            this.rights.put('M', temp);
        }
        temp.put(model, right);
    }

    /**
     * Resolves the same way as getTreeRight, over the 'M' map and TableModel's parent chain.
     */
    private int getModelRight(GroupBean current, String model, int rights) {
        int right = ALL_RIGHTS;
        // 子角色的权限并入本角色；没有这类权限的子角色不增加权限
        for (ParentBean temp : current.getChild()) {
            rights |= getModelRight((GroupBean) temp, model, rights);
        }
        if (current.getModelRights() == null) return rights;
        while (!"root".equals(model)) {
            Integer r = current.getModelRights().get(model);
            if (r != null) {
                right &= r;
            }
            model = TableModel.getTableModelMap().get(model).getParent();
        }
        return rights | right;
    }

    public int getModelRight(String model) {
        Map<String, Integer> temp = this.getModelRights();
        if (temp == null) return ALL_RIGHTS;
        return getModelRight(this, model, 0);
    }

    public Map<String, Integer> getModelRights() {
        return this.rights.get('M');
    }

    public List<Map<String, Object>> getRightTemp() {
        return rightTemp;
    }

    public void setRightTemp(List<Map<String, Object>> rightTemp) {
        this.rightTemp = rightTemp;
    }
}
