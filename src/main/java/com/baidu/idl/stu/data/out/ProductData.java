/*
 * Models a product search reply, used by AllData for both clothing and bags, with a result list,
 * brand list and a selectable category tree. getProductList cleans and sorts the results in place;
 * isValid checks the error code, brands and results and, for productType 1, resets the tree so
 * unselected branches hold no selected descendants; getCategoryText then walks the selected path
 * into a '|'-joined label. The second constructor builds a client-side placeholder that remembers
 * a guessed product and starts paging at pn 0, rn 20.
 */
package com.baidu.idl.stu.data.out;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProductData extends ResponseJsonData {

    /** 若是客户端主动生成的结果，则记录用户选择的品类 */
    public int guessProductType = 0;
    
    /** 品类树中选择的猜你喜欢 */
    public Product guessProduct;

    public ProductInfo data;
    
    public PageInfo extra;
    
    public ProductData(){
        
    }

    public ProductData(Product guessProduct, int guessProductType) {
        this.guessProduct = guessProduct;
        this.guessProductType = guessProductType;
        extra = new PageInfo();
        extra.pn = 0;
        extra.rn = 20;
    }

    /**
     * Keeps only the text after the last '|', e.g. "A|B|C" gives "C"; text without '|' is returned
     * whole.
     */
    public String getCategoryBriefText() {
        String categorystring = null;

        categorystring = getCategoryText();
        if (categorystring != null && categorystring.contains("|")) {
            int position = categorystring.lastIndexOf("|");
            categorystring = categorystring.substring(position + 1);
        }
        return categorystring;
    }

    /**
     * remove(0) drops the root, so the text starts at its first selected child, e.g. root>A>B
     * gives "A|B". A missing or unselected root gives "".
     */
    public String getCategoryText() {
        CategoryNode root = getCategoryNode();
        List<CategoryNode> selectList = new ArrayList<CategoryNode>();
        getSelectCategoryNode(root, selectList);
        if (!selectList.isEmpty()) {
            selectList.remove(0);
        }
        StringBuilder sb = new StringBuilder();
        for (CategoryNode node : selectList) {
            sb.append(node.name).append("|");
        }
        // Drops the trailing separator left by the loop; skipped when nothing was appended.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Reads data without a null check, so it needs data to be set.
     */
    public String getDefaultSearchCategory() {
        return data.searchcategory;
    }

    /** 判断当前数据是否有效，如果有一项为空，则认为是无效数据 */
    public boolean isValid(int productType) {
        // These getters run before the null check on data; getProductList already removes and
        // reorders entries in data.results here, even when the method later returns false.
        CategoryNode categoryNode = getCategoryNode();
        List<String> brandList = getBrandList();
        List<Product> results = getProductList();
        if (data == null) {
            return false;
        }

        // Uses the overridden getErrorNum, so a nonzero errnum inside data also fails validation.
        int errorNum = getErrorNum();
        if (errorNum != 0) {
            return false;
        }

        /** 本地创建的类别结果，必须有值，否则为无效结果 */
        if (productType == 1 && categoryNode == null) {
            return false;
        }
        
        /** 初始化品类树的选择状态 */
        if (productType == 1) {
            // Mutates the tree in place: passing true keeps the root's own flag and clears every
            // descendant below an unselected node.
            initCategoryNode(categoryNode, true);
        }

        /** 品牌列表的验证 */
        boolean valid = (brandList != null && brandList.size() != 0);

        /** 结果列表的验证 */
        valid = valid && (results != null && results.size() != 0);
        return valid;
    }

    /**
     * 获取 商品列表，去掉没有图片或商品项的结果
     */
    public List<Product> getProductList() {
        // Each call removes in place every product with null or empty images or items from
        // data.results and sorts the rest, then returns that same list; with no data or results a
        // new empty list is returned and not stored.
        List<Product> result = null;
        if (data != null && data.results != null) {
            Iterator<Product> iterator = data.results.iterator();
            while (iterator.hasNext()) {
                Product p = iterator.next();
                if(p.images == null || p.items == null || p.images.size() ==0 || p.items.size()==0){
                    iterator.remove();
                    continue;
                }
                sortProduct(p);
            }
            result = data.results;
        } else {
            result = new ArrayList<Product>();
        }
        return result;
    }

    /** 根据价钱升序排序，图片按排序后的商品项重排 */
    private void sortProduct(final Product p) {
        // Sorts items by ascending price, then rebuilds images to follow that order: for each item
        // the first image with the same imageId is taken, each image at most once, and images no
        // item points to are dropped. Example: items priced 300 (image X), 100 (image Y), 200
        // (image Z) give images Y, Z, X.
        final List<ProductImage> imageFinal = new ArrayList<ProductImage>();
        Collections.sort(p.items, new Comparator<ProductItem>() {

            @Override
            public int compare(ProductItem lhs, ProductItem rhs) {
                float c = lhs.price - rhs.price;
                if (c > 0) {
                    return 1;
                } else if (c < 0) {
                    return -1;
                } else return 0;
            }
        });
        for (ProductItem item : p.items) {
            for (ProductImage image : p.images) {
                if (item.imageId.equals(image.imageId)) {
                    // ProductImage does not override equals, so this checks identity; two items
                    // sharing one image add it only once.
                    if (!imageFinal.contains(image)) {
                        imageFinal.add(image);
                    }
                    break;
                }
            }
        }
        // Clears and refills the existing list so p.images keeps the same list object.
        p.images.clear();
        p.images.addAll(imageFinal);
    }

    /**
     * 获取 品牌
     */
    public List<String> getBrandList() {
        // Returns the response's own brand list when present, otherwise a new empty list; never
        // null.
        List<String> result = new ArrayList<String>();
        if (data != null && data.brands != null) {
            result = data.brands;
        }
        return result;
    }

    /**
     * 获取 类目树
     */
    public CategoryNode getCategoryNode() {
        CategoryNode result = null;
        if (data != null && data.categoryTree != null) {
            result = data.categoryTree;
        }
        return result;
    }

    /** errno为0时，优先返回data中的errnum */
    @Override
    public int getErrorNum() {
        // Example: errno 0 with data.errnum 5 gives 5; errno 3 gives 3 whatever data holds; errno
        // 0 with errnum 0 or no data gives 0.
        return (errno == 0 && data != null && data.errnum != 0) ? data.errnum : errno;
    }

    public static class ProductInfo {

        public long curpagenum;

        public List<String> categorys;

        public String guessDefaultCategorys;

        public List<Product> results;

        /** 品牌列表 */
        public List<String> brands;


        /** 根节点 */
        public CategoryNode categoryTree;

        /** 请求id */
        public String requestid;

        /** 返回结果类型 */
        public String resulttype;

        /** 总页数 */
        public long totalpage;

        /** 总记录数 */
        public long totalrecord;

        /** 错误信息 */
        public String errmsg;

        public ProductPosition objpos;

        public String searchcategory;

        public int errnum;
    }

    public static class Product {

        public List<ProductImage> images;

        public int groupId;

        public List<ProductItem> items;
    }

    public static class ProductImage {

        public String thumbURL;

        public String objURL;

        public String imageId;

        public float score;

        public int groupId;
    }

    public static class ProductItem {

        public String fromPageTitle;

        public String fromURL;

        /** 对应检索图id */
        public String imageId;

        /** 更新时间 */
        public double updateTime;

        /** 来源 */
        public String source;

        public String sourceLogo;

        /** 来源站点 */
        public String textHost;

        /** pc购买链接 */
        public String pcBuyURL;

        public String mobileBuyURL;

        public String brand;

        /** 商品价格 */
        public long price;

        /**
         * 获取转跳链接<br/>
         * 优先级是 mobileBuyURL > fromURL > pcBuyURL
         */
        public String getBuyURL() {
            // Empty strings are skipped like null; pcBuyURL is returned as is, even if null or
            // empty.
            if (mobileBuyURL != null && !mobileBuyURL.equals("")) {
                return mobileBuyURL;
            } else if (fromURL != null && !fromURL.equals("")) {
                return fromURL;
            }
            return pcBuyURL;
        }
    }

    public static class ProductPosition {

        public float w;

        public float h;

        public float x;

        public float y;
    }

    /**
     * A category tree node whose selection lives in isdefault; its gender codes differ from
     * FaceFriendData's (female is 2 here, 0 there).
     */
    public static class CategoryNode implements Serializable {




        private static final long serialVersionUID = -9039804184430819617L;


        public static final int GENDER_FEMALE = 2;

        public static final int GENDER_NONE = 0;

        public static final int GENDER_MALE = 1;

        /** 品类类型，上衣 */
        public static final int CATEGORY_TYPE_COAT = 1;
        /** 品类类型，裤子 */
        public static final int CATEGORY_TYPE_PANTS = 2;
        /** 品类类型，裙子 */
        public static final int CATEGORY_TYPE_SKIRT = 3;
        /** 品类类型，不限 */
        public static final int CATEGORY_TYPE_ALL = 4;

        public static final int CATEGORY_TYPE_UNKNOWN = 0;
        
        public static final int SELECT = 1;

        public static final int UN_SELECT = 0;



        /** 是否默认选择 */
        public int isdefault;



        /** 品类名称 */
        public String name;



        public List<CategoryNode> subcategory;



        public boolean isSelect() {
            // Only the value SELECT counts; any other isdefault value reads as unselected.
            return isdefault == SELECT;
        }

        public void setSelect(boolean isSelect) {
            if(isSelect){
                isdefault = SELECT;
            }else{
                isdefault = UN_SELECT;
            }
        }

        public int getCategoryType() {
            // Tests the name by substring in a fixed order, so the first match wins; a name
            // containing both the coat and skirt words is a coat.
            if (name.contains("上衣")) {
                return CATEGORY_TYPE_COAT;
            } else if (name.contains("裤子")) {
                return CATEGORY_TYPE_PANTS;
            } else if (name.contains("裙装")) {
                return CATEGORY_TYPE_SKIRT;
            } else if (name.contains("不限")) {
                return CATEGORY_TYPE_ALL;
            } else {
                return CATEGORY_TYPE_UNKNOWN;
            }
        }

        public int getGender() {
            // The male character is tested first, so a name with both gender characters counts as
            // male.
            if (name.contains("男")) {
                return GENDER_MALE;
            } else if (name.contains("女")) {
                return GENDER_FEMALE;
            } else {
                return GENDER_NONE;
            }
        }

        public boolean isMale() {
            return getGender() == GENDER_MALE;
        }

    }

    /** 初始化品类树，父节点未选中时取消子节点的选中状态 */
    private void initCategoryNode(CategoryNode node,boolean isParentSelect) {
        // Example: root selected, child A unselected, A's child B selected: A keeps its flag
        // because the root is selected, and B is cleared because A is not.
        if (node != null) {
            if(!isParentSelect){
                node.setSelect(false);
            }
            if (node.subcategory != null) {
                for (CategoryNode sub : node.subcategory) {
                    initCategoryNode(sub,node.isSelect());
                }
            }
        }
    }

    /** 获得选中的品类树 */
    private void getSelectCategoryNode(CategoryNode node, List<CategoryNode> nodes) {
        // Pre-order walk that stops at any unselected node; when several siblings are selected,
        // each of them and its selected descendants are appended in order, so the list can span
        // more than one branch.
        if (node != null && node.isSelect()) {
            nodes.add(node);
            if (node.subcategory != null) {
                for (CategoryNode sub : node.subcategory) {
                    getSelectCategoryNode(sub, nodes);
                }
            }
        }
    }
}
