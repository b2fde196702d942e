package com.norrito.platform.model;

import com.norrito.platform.common.KzUtil;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.common.WithProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Table file bean<br>
 */
public class ModelBean extends ParentBean  implements WithProperty{
    private static final long serialVersionUID = 1L;
    /** All the modelPropertyBean of this modelBean */
    private List<ModelPropertyBean> propertys = new ArrayList<>();
    /** Code */
    private String code;

    /**
     * Returns the bean's own list, so changes made through it change this bean.
     */
    public Collection<ModelPropertyBean> getPropertyList() {
        return propertys;
    }
    /**
     * add modelPropertyBean
     * 
     * @param property
     */
    public void addProperty(ModelPropertyBean property) {
        propertys.add(property);
    }
    /**
     * delete modelPropertyBean
     * 
     * @param property
     *            refname of the property to remove
     */
    public void delProperty(String property) {
        // A null refname skips the lookup. An unknown refname yields null, and removing null
        // leaves a list without null entries unchanged.
        ModelPropertyBean bean = property == null ? null : getProperty(property);
        propertys.remove(bean);
    }

    /**
     * Find a property of this modelBean by its refname
     * 
     * @param refname
     * @return the property, or null if none matches
     */
    public ModelPropertyBean getProperty(String refname) {
        for (ModelPropertyBean temp : propertys) {
            // refname must not be null. When two properties share a refname, only the first is
            // found.
            if (refname.equals(temp.getRefname())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers may append to it. Every bean KzUtil returns must be a
     * ModelBean.
     */
    public List<ModelPropertyBean> getAllProperty() {
        // get a set of all the parent collection of the modelBean
        List<ParentBean> list = KzUtil.getAllParentBean(false, this.getRefname(), TableModel.getTableModelMap());
        List<ModelPropertyBean> mptemp = new ArrayList<>();
        for (ParentBean pb : list) {
            ModelBean temp = (ModelBean) pb;
            mptemp.addAll(temp.getPropertyList());
        }
        return mptemp;
    }
    
    /**
     * Get the set of all the properties of the modelBean under this branch of the model
     * @return
     */
    public List<ModelPropertyBean> getAllSubModelPropertyWithSelf() {
        List<ModelPropertyBean> temp = this.getAllProperty();
        // Appends the properties of every bean below this one after the inherited ones.
        addChildModelProperty(this, temp);
        return temp;
    }

    /**
     * Recursive get all the properties of subModelBean
     * @param modelBean
     * @param temp
     */
    private void addChildModelProperty(ParentBean modelBean, List<ModelPropertyBean> temp) {
        // The child tree must have no cycle, or this recursion never ends. Every child must be a
        // ModelBean.
        for (ParentBean child : modelBean.getChild()) {
            temp.addAll(((ModelBean)child).getPropertyList());
            addChildModelProperty(child, temp);
        }
    }

    /**
     * Get the collection of all modelBean under this
     * @return
     */
    public List<ModelBean> getAllSubModelWithSelf() {
        List<ModelBean> temp = new ArrayList<>();
        addChildModel(this, temp);
        return temp;
    }
    
    /**
     * Get all subModelBean of the specified modelBean
     * @param modelBean
     * @param temp
     */
    private void addChildModel(ModelBean modelBean, List<ModelBean> temp) {
        // Each bean is added before its children, so the list starts with this bean and each
        // parent precedes its subtree.
        temp.add(modelBean);
        for (ParentBean child : modelBean.getChild()) {
            addChildModel((ModelBean)child, temp);
        }
    }
    
    /**
     * @return Returns the code.
     */
    public String getCode() {
        return code;
    }
    /**
     * @param code
     *            The code to set.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
