/*
 * Keeps an in-memory cache of table models, loaded through MyBatis and keyed by refname, plus the
 * root of their parent-child tree. Each changing method follows the same pattern: it opens a
 * session, writes model or property metadata rows, and issues DDL through mapped statements
 * against the physical tables. For property changes the DDL covers the model's table and every
 * table below it. The method then commits, closes the session and calls initialization to reload
 * the cache. Because the map and root fields are reassigned on every reload, references taken
 * before a change point at the earlier snapshot.
 */
package com.norrito.platform.model;

import com.norrito.platform.common.DataType;
import com.norrito.platform.common.KzUtil;
import com.norrito.platform.common.ParentBean;
import com.norrito.platform.db.DBPool;
import com.norrito.platform.db.ExecutionSQL;
import com.norrito.platform.db.SqlKeyword;
import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * TableModel model<br>
 */
public class TableModel {
    /** A collection of all tables */
    private static Map<String, ParentBean> map = getTableModelMap();
    /** Root node */
    private static ModelBean root = null;
    static {
        // Static initializers run in text order. The map field is first assigned
        // getTableModelMap() while it is still null, and root is set to null. Only then does this
        // block fill both fields. Placing the block above the root field would let that field's
        // null initializer wipe the loaded root.
        initialization();
    }

    /**
     * 初始化model
     */
    private static void initialization() {
        SqlSession sqlSession = DBPool.getSqlSession();
        // selectMap keys each returned row by its refname property, which is what every lookup in
        // this class relies on.
        map = sqlSession.selectMap("selectAllTable", "refname");
        sqlSession.close();
        // The session is already closed here, which is fine because the root is picked from the
        // map that was already read into memory.
        root = (ModelBean) KzUtil.getRoot(map.values());
    }

    /**
     * All the table models
     * 
     * @return
     */
    public static Map<String, ParentBean> getTableModelMap() {
        // This returns whatever map the last reload produced, so callers should call it again
        // after any change rather than keep the reference.
        return map;
    }

    /**
     * The root node of Model
     * 
     * @return
     */
    public static ModelBean getRootModel() {
        // Like the map, the root is replaced on every reload.
        return root;
    }

    /**
     * @param model
     *            A new model
     * @param language
     *            Multi language information
     * @param display
     *            Multi language information
     * @throws Exception
     */
    public static void add(ModelBean model, LocaleType language, String display) throws Exception {
        // The name is rejected before any session is opened, so a keyword name leaves the database
        // untouched.
        boolean keyword = SqlKeyword.isKeyword(model.getRefname().toUpperCase());
        if (keyword) {
            throw new Exception("\"" + model.getRefname() + "\" is keyword!");
        }
        // If any step below throws, the commit is skipped and the finally block only closes the
        // session.
        SqlSession sqlSession = DBPool.getSqlSession();
        try {
            // insert table data
            sqlSession.insert("addTableModel", model);
          //save table display
            Globalization.setGlData(model.getRefname(), language.getSuffix(), display);
            // create table
            Map<String, String> param = new HashMap<String, String>();
            param.put("model", model.getRefname());
            // The create statement receives only the table name; the columns come from the
            // inherited properties added in the loop that follows.
            sqlSession.update("createTableModel", param);
            // The fields of the parent table should be inherited
            for (ModelPropertyBean temp : ((ModelBean) TableModel.getTableModelMap().get(model.getParent())).getAllProperty()) {
                // A virtual property has no column, as in addProperty.
                if (temp.isVirtual()) continue;
                // 若字段名是关键字则不创建
                boolean kw = SqlKeyword.isKeyword(temp.getRefname().toUpperCase());
                // A keyword column name fails the whole call here, after the table creation but
                // before the commit.
                if (kw) {
                    throw new Exception("\"" + temp.getRefname() + "\" is keyword!");
                }
                Map<String, String> paramATM = new HashMap<String, String>();
                paramATM.put("table_name", model.getRefname());
                paramATM.put("add_drop", "add");
                paramATM.put("column", temp.getRefname());
                // DDL uses the database type string from getDataType(), while the metadata rows
                // elsewhere store the enum name().
                paramATM.put("data_type", temp.getDbDataType().getDataType());
                // Inherited columns keep the parent's not null and default clauses.
                paramATM.put("not_null", temp.isNotNull() ? "not null" : null);
                // A null or blank default produces no clause. For example, "  " trims to "" and
                // gives null, while any other value becomes "default " followed by the value
                // formatted for its type.
                paramATM.put("default_value", (temp.getDefaultValue() == null || "".equals(temp.getDefaultValue().trim())) ? null : "default " + ExecutionSQL.formatValue(temp.getDbDataType(), temp.getDefaultValue()));
                sqlSession.update("alterTableModel", paramATM);
            }
            // A single commit covers the metadata insert, the new table and all inherited columns.
            sqlSession.commit();
        } finally {
            sqlSession.close();
        }

        // Reloading makes the new model appear in the map and in its parent's branch.
        initialization();
    }

    /**
     * 添加字段
     * @param mpb
     *            字段信息
     * @throws Exception 
     */
    public static void addProperty(ModelBean model, ModelPropertyBean mpb, LocaleType language, String display) throws Exception {
        boolean keyword = SqlKeyword.isKeyword(mpb.getRefname().toUpperCase());
        if (keyword) {
            throw new Exception("\"" + mpb.getRefname() + "\" is keyword!");
        }
        String refname = model.getRefname();
        String property = mpb.getRefname();
        DataType dtype = mpb.getDbDataType();
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> paramAdd = new HashMap<String, Object>();
        paramAdd.put("model_refname", refname);
        paramAdd.put("property_refname", property);
        // The metadata row stores the enum constant name, which setDbDataType later turns back
        // into a DataType through valueOf.
        paramAdd.put("db_data_type", dtype.name());   
        paramAdd.put("is_not_null", mpb.isNotNull());
        paramAdd.put("default_value", mpb.getDefaultValue());
        paramAdd.put("is_virtual", mpb.isVirtual());
        // A width of 0 is stored as no value; any other width is stored as text, so 12 becomes
        // "12".
        paramAdd.put("width", mpb.getWidth() == 0 ? null : String.valueOf(mpb.getWidth()));
        sqlSession.insert("insertModelProperty", paramAdd);
        // A virtual property gets only its metadata row and display text, and no column is
        // created. Otherwise the column is added to this model's table and to every table below
        // it, matching how add copies inherited columns into new child tables.
        if (!mpb.isVirtual()) {
            // 添加 数据库字段
            for (ParentBean temp : KzUtil.getChildrenWithSelf(model.getRefname(), getTableModelMap())) {
                // 若字段名是关键字则不创建
                boolean kw = SqlKeyword.isKeyword(mpb.getRefname().toUpperCase());
                if (kw) {
                    throw new Exception("\"" + mpb.getRefname() + "\" is keyword!");
                }
                Map<String, String> param = new HashMap<String, String>();
                param.put("table_name", temp.getRefname());
                param.put("add_drop", "add");
                param.put("column", mpb.getRefname());
                param.put("data_type", mpb.getDbDataType().getDataType());
                param.put("not_null", mpb.isNotNull() ? "not null" : "");
                param.put("default_value", (mpb.getDefaultValue() == null || "".equals(mpb.getDefaultValue().trim())) ? null : "default " + ExecutionSQL.formatValue(mpb.getDbDataType(), mpb.getDefaultValue()));
                sqlSession.update("alterTableModel", param);
                // The key constraint is on the model's own table, so it is set once, not per sub-table.
                if (mpb.isPk() && refname.equals(temp.getRefname())) {
                    // The list starts with the new key column, followed by every key among the
                    // model's own and ancestor properties. The new property is not yet in those
                    // lists, so it appears only once. With an existing key "id", adding "code"
                    // gives "code,id," and then "code,id" once the trailing comma is removed.
                    StringBuilder pks = new StringBuilder(property + ",");
                    for (ModelPropertyBean mppt : model.getAllProperty()) {
                        if (mppt.isPk()) {
                            pks.append(mppt.getRefname() + ",");
                        }
                    }
                    pks.deleteCharAt(pks.length() - 1);
                 // Update model field constraints
                    Map<String, Object> paramTemp = new HashMap<String, Object>();
                    paramTemp.put("is_pk", mpb.isPk());
                    paramTemp.put("property_refname", property);
                    paramTemp.put("model_refname", refname);
                    // The stored key flag is set in its own update after the insert above.
                    sqlSession.update("updateModelProperty", paramTemp);

                    Map<String, String> paramDel = new HashMap<String, String>();
                    paramDel.put("table_name", refname);
                    paramDel.put("set_drop", "drop");
                    // The constraint name is the table refname in upper case plus "_PK". It is a
                    // UNIQUE constraint over the key columns, not a primary key.
                    paramDel.put("constraint_name", refname.toUpperCase() + "_PK");
                    paramDel.put("constraint", "");
                    paramDel.put("param", "");
                    // The drop runs in this session and skips a missing constraint, so a table
                    // without an ITEM_PK style constraint still gets the new one below.
                    try {
                        sqlSession.update("alterConstraint", paramDel);
                    } catch (Exception e) {}
                    Map<String, String> paramAdd2 = new HashMap<String, String>();
                    paramAdd2.put("table_name", refname);
                    paramAdd2.put("set_drop", "add");
                    paramAdd2.put("constraint_name", refname.toUpperCase() + "_PK");
                    paramAdd2.put("constraint", "UNIQUE");
                    paramAdd2.put("param", "(" + pks.toString() + ")");
                    // The constraint is re-created over the full column list built above.
                    sqlSession.update("alterConstraint", paramAdd2);
                }
            }
        }
        Globalization.setGlData(mpb.getRefname(), language.getSuffix(), display);
        // The passed bean gets the property before the reload replaces the cached beans.
        model.addProperty(mpb);

        sqlSession.commit();
        // Unlike the other changing methods, the commit and close here sit outside a finally
        // block.
        sqlSession.close();

        initialization();
    }

    /**
     * 删除字段
     * @param refname
     *            表的引用名称
     * @param propertys
     *            字段引用名称
     * @throws Exception 
     */
    public static void delProperty(String refname, String... propertys) throws Exception {
        SqlSession sqlSession = DBPool.getSqlSession();
        try {
            Map<String, ParentBean> modelMap = TableModel.getTableModelMap();
            // All metadata rows are deleted first; the lookups below read the cached beans, which
            // these deletes do not change.
            for (String property : propertys) {
                // 删除 数据库字段
                Map<String, String> paramDel = new HashMap<String, String>();
                paramDel.put("model_refname", refname);
                paramDel.put("property_refname", property);
                sqlSession.delete("deleteModelProperty", paramDel);
            }

            for (ParentBean temp : KzUtil.getChildrenWithSelf(refname, modelMap)) {
                for (String property : propertys) {
                    // The virtual flag is read from the model that owns the property; virtual
                    // properties have no column to drop.
                    if (!((ModelBean) modelMap.get(refname)).getProperty(property).isVirtual()) {
                        Map<String, String> param1 = new HashMap<String, String>();
                        param1.put("table_name", temp.getRefname());
                        param1.put("add_drop", "drop");
                        param1.put("column", property);
                        // The shared alterTableModel statement expects every key, so the slots a
                        // drop does not use are given empty strings.
                        param1.put("data_type", "");
                        param1.put("not_null", "");
                        param1.put("default_value", "");
                        sqlSession.update("alterTableModel", param1);
                    }

                }
            }

            // In-memory removal runs on every model in the branch; ModelBean.delProperty on a
            // model without the name removes nothing.
            for (ParentBean temp : KzUtil.getChildrenWithSelf(refname, modelMap)) {
                for (String property : propertys) {
                    ((ModelBean) temp).delProperty(property);
                }
            }

            sqlSession.commit();
        } finally {
            sqlSession.close();
        }

        initialization();
    }

    /**
     * @param refname
     *            表的引用名称
     * @throws Exception 
     */
    public static void del(String refname) throws Exception {
        // The branch is read from the cache before any rows are deleted.
        List<ParentBean> allList = KzUtil.getChildrenWithSelf(refname, TableModel.getTableModelMap());
        SqlSession sqlSession = DBPool.getSqlSession();
        try {
            for (ParentBean pb : allList) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("model_refname", pb.getRefname());
                // For each model in the branch, the call deletes the model row, its property rows
                // and its physical table, all in one session.
                sqlSession.delete("delTableModel", param);
                sqlSession.delete("deleteModelProperty", param);
                // 删除表
                sqlSession.delete("dropTableModel", param);
            }
            sqlSession.commit();
        } finally {
            sqlSession.close();
        }

        // The reload drops the deleted models from the map.
        initialization();
    }

    /**
     * @param model
     *            Information of updated form model
     * @param mpb
     *            field information
     * @throws Exception 
     */
    public static void updateProperty(ModelBean model, ModelPropertyBean mpb, LocaleType language, String display) throws Exception {
        String refname = model.getRefname();
        String property = mpb.getRefname();
        // The old state comes from the model's own list and must exist, otherwise the first read
        // of old fails.
        ModelPropertyBean old = model.getProperty(property);
        SqlSession sqlSession = DBPool.getSqlSession();
        Map<String, Object> paramTemp = new HashMap<String, Object>();
        paramTemp.put("db_data_type", mpb.getDbDataType().name());
        paramTemp.put("is_not_null", mpb.isNotNull());
        paramTemp.put("is_virtual", mpb.isVirtual());
        // A blank default is stored as no value, as addProperty does.
        paramTemp.put("default_value", (mpb.getDefaultValue() == null || "".equals(mpb.getDefaultValue().trim())) ? null : mpb.getDefaultValue());
        // The width is stored as given here, so 0 stays 0, whereas addProperty stores 0 as no
        // value.
        paramTemp.put("width", mpb.getWidth());
        paramTemp.put("property_refname", property);
        paramTemp.put("model_refname", refname);
        sqlSession.update("updateModelProperty", paramTemp);

        for (ParentBean temp : KzUtil.getChildrenWithSelf(model.getRefname(), getTableModelMap())) {
            // Runs once per table in the branch, turning not null on or off to match mpb. A property
            // that was virtual has no column; one made real gets it from addProperty below.
            if (!old.isVirtual() && old.isNotNull() != mpb.isNotNull()) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("table_name", temp.getRefname());
                param.put("column", mpb.getRefname());
                param.put("set_drop", mpb.isNotNull() ? "set" : "drop");
                param.put("constraint", "not null");
                param.put("param", "");
                sqlSession.update("alterColumn", param);
            }
            // This is true when either side is non-null and the two differ. With both null it is
            // false. If old is "1" and new is null, it is true and hasDefaultValue is false, so
            // the default is dropped.
            if (!old.isVirtual() && ((old.getDefaultValue() != null && !old.getDefaultValue().equals(mpb.getDefaultValue())) || (mpb.getDefaultValue() != null && !mpb.getDefaultValue().equals(old.getDefaultValue())))) {
                boolean hasDefaultValue = mpb.getDefaultValue() != null && !"".equals(mpb.getDefaultValue().trim());
                Map<String, String> param = new HashMap<String, String>();
                param.put("table_name", temp.getRefname());
                param.put("column", mpb.getRefname());
                param.put("set_drop", hasDefaultValue ? "set" : "drop");
                param.put("constraint", "default");
                // The trimmed new default is formatted for the column's new data type.
                param.put("param", hasDefaultValue ? ExecutionSQL.formatValue(mpb.getDbDataType(), mpb.getDefaultValue().trim()) : "");
                sqlSession.update("alterColumn", param);
            }
            // The key constraint is on the model's own table, so it is set once, not per sub-table.
            if (old.isPk() != mpb.isPk() && refname.equals(temp.getRefname())) {
                // The leading space keeps the later deleteCharAt valid when no key remains. " "
                // becomes "", so the add is skipped; with key "id", " id," becomes " id".
                StringBuilder pks = new StringBuilder(" ");
                for (ModelPropertyBean mppt : model.getAllProperty()) {
                    // The edited property counts by its new key flag and the others by their
                    // stored flags. The stored flag is updated only when the edited property is
                    // found in this walk.
                    if (mpb.getRefname().equals(mppt.getRefname())) {
                     // update the field constraints
                        Map<String, Object> paramUpdate = new HashMap<String, Object>();
                        paramUpdate.put("is_pk", mpb.isPk());
                        paramUpdate.put("property_refname", property);
                        paramUpdate.put("model_refname", refname);
                        sqlSession.update("updateModelProperty", paramUpdate);
                        if (mpb.isPk()) {
                            pks.append(mpb.getRefname() + ",");
                        }
                    } else if (mppt.isPk()) {
                        pks.append(mppt.getRefname() + ",");
                    }
                }
                pks.deleteCharAt(pks.length() - 1);

                Map<String, String> paramDel = new HashMap<String, String>();
                paramDel.put("table_name", refname);
                paramDel.put("set_drop", "drop");
                paramDel.put("constraint_name", refname.toUpperCase() + "_PK");
                paramDel.put("constraint", "");
                paramDel.put("param", "");
                // The drop runs in this session and skips a missing constraint, so a table
                // without the constraint still reaches the add below.
                try {
                    sqlSession.update("alterConstraint", paramDel);
                } catch (Exception e) {}
                if (pks.length() > 0) {
                    Map<String, String> paramAdd = new HashMap<String, String>();
                    paramAdd.put("table_name", refname);
                    paramAdd.put("set_drop", "add");
                    paramAdd.put("constraint_name", refname.toUpperCase() + "_PK");
                    paramAdd.put("constraint", "UNIQUE");
                    paramAdd.put("param", "(" + pks.toString() + ")");
                    sqlSession.update("alterConstraint", paramAdd);
                }
            }
        }

        // Switching between virtual and real changes whether a column exists, so the property is
        // removed and created again; both calls commit and reload on their own, so this session
        // commits first.
        if (mpb.isVirtual() != old.isVirtual()) {
            // delProperty and addProperty each open, commit and reload on their own, so this
            // session's updates are committed first.
            sqlSession.commit();
            // 重新创建字段
            delProperty(refname, property);
            addProperty(model, mpb, language, display);
        }
        // The passed model gets mpb and its display text for the language; the reload below
        // rebuilds the cache from the database.
        model.addProperty(mpb);
        mpb.setDisplay(language, display);
        
        sqlSession.commit();
        sqlSession.close();

        // The reload runs even after the virtual switch has already reloaded, so the cache
        // reflects the final metadata.
        initialization();
    }
}
