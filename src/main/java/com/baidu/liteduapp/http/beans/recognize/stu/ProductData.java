/*
 * Holds a product search result and shapes it for display. getProductList drops products that lack
 * images or items, then orders each product's items by price and its images to match. Category
 * selection lives in the isdefault flags of a CategoryNode tree: getCategoryText reads the chain
 * of selected nodes, and isValid with PRICE_UP clears flags below unselected parents. These
 * getters change data in place, so later calls see lists that are already pruned and sorted.
 */
package com.baidu.liteduapp.http.beans.recognize.stu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProductData extends ResponseJsonData {

    public ProductInfo data;
    public PageInfo extra;
    public Product guessProduct;
    /**
     * The two-argument constructor sets this; the no-argument one leaves PRODUCT_TYPE.NONE.
     */
    public int guessProductType = PRODUCT_TYPE.NONE;

    public interface PRODUCT_TYPE {
        int NONE = 0;
        int CLOTH = 1;
        int BAG = 2;
    }

    public interface PRODUCT_UPLOAD_IMAGE_TYPE {
        int DEFAULT = 0;
        int GUESS = 3;
    }

    public interface PRODUCT_SORT_TYPE {
        int DEFAULT = 0;
        int PRICE_UP = 1;
        int PRICE_DOWN = 2;
    }

    public ProductData() {
        super();
    }

    /**
     * Starts with no data, only the guessed product and a first-page request with pn 0 and rn 20.
     * data must be set before getErrorNum or getDefaultSearchCategory is called.
     */
    public ProductData(Product guessProduct, int guessProductType) {
        this.guessProduct = guessProduct;
        this.guessProductType = guessProductType;
        this.extra = new PageInfo();
        this.extra.pn = 0;
        this.extra.rn = 20;
    }

    public CategoryNode getCategoryNode() {
        if (data != null && data.categoryTree != null) {
            return data.categoryTree;
        }
        return null;
    }

    /**
     * Returns a new empty list, not null, when brands are missing.
     */
    public List<String> getBrandList() {
        if (data != null && data.brands != null) {
            return data.brands;
        }
        return new ArrayList<String>();
    }

    /**
     * Filters and sorts data.results in place and returns that same list, so removals are
     * permanent. For example, [A with 2 images and 3 items, B with 0 images] leaves [A], with A's
     * items in price order.
     */
    public List<Product> getProductList() {
        if (data != null && data.results != null) {
            Iterator<Product> iterator = data.results.iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();
                if (product.images == null || product.items == null || product.images.size() == 0
                        || product.items.size() == 0) {
                    iterator.remove();
                } else {
                    sortProduct(product);
                }
            }
            return data.results;
        }
        return new ArrayList<ProductData.Product>();
    }

    /**
     * A non-zero outer errno wins without reading data; only when errno is 0 does data.errnum
     * count. For example, errno 0 with errnum 5 gives 5, and errno 3 gives 3.
     */
    @Override
    public int getErrorNum() {
        if (errno == 0 && data.errnum != 0) {
            return data.errnum;
        } else {
            return errno;
        }
    }

    public String getDefaultSearchCategory() {
        return data.searchcategory;
    }

    /**
     * All three lists are computed before the error check, so pruning and sorting happen even when
     * that check then fails. With PRICE_UP a missing tree fails; otherwise validity needs at least
     * one brand and one surviving product.
     */
    public boolean isValid(int sort) {
        CategoryNode categoryNode = getCategoryNode();
        List<String> brandList = getBrandList();
        List<Product> productList = getProductList();
        if (data == null || getErrorNum() != 0) {
            return false;
        }
        if (sort == PRODUCT_SORT_TYPE.PRICE_UP) {
            if (categoryNode == null) {
                return false;
            }
            initCategoryNode(categoryNode, true);
        }
        boolean isValid = brandList != null && brandList.size() != 0 && productList != null
                && productList.size() != 0;
        return isValid;
    }

    /**
     * Collects the selected path from the root down and drops the root itself. For example, root →
     * A → B gives "A|B". A missing or unselected root gives "".
     */
    public String getCategoryText() {
        CategoryNode categoryNode = getCategoryNode();
        List<CategoryNode> categoryNodeList = new ArrayList<CategoryNode>();
        getSelectCategoryNode(categoryNode, categoryNodeList);
        if (!categoryNodeList.isEmpty()) {
            categoryNodeList.remove(0);
        }
        StringBuilder sb = new StringBuilder();
        for (CategoryNode node : categoryNodeList) {
            sb.append(node.name).append("|");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Keeps only the text after the last "|", which is the deepest selected node: "A|B|C" gives
     * "C", and text without "|" comes back unchanged.
     */
    public String getCategoryBriefText() {
        String categoryText = getCategoryText();
        if (categoryText != null && categoryText.contains("|")) {
            int pos = categoryText.lastIndexOf("|");
            return categoryText.substring(pos + 1);
        } else {
            return categoryText;
        }
    }

    /**
     * Depth-first walk that adds a node only when it is selected and descends only into selected
     * nodes. If sibling X and sibling Y are both selected under a selected root, the list is
     * [root, X, Y], so the text becomes "X|Y" rather than one path.
     */
    private void getSelectCategoryNode(CategoryNode node, List<CategoryNode> list) {
        if (node != null) {
            if (node.isSelect()) {
                list.add(node);
                if (node.subcategory != null) {
                    for (CategoryNode n : node.subcategory) {
                        getSelectCategoryNode(n, list);
                    }
                }
            }
        }
    }

    /**
     * The root keeps its own flag when parentSelect is true. Each child receives its parent's flag
     * after the parent may itself have been cleared, which carries the clearing down. For example,
     * root selected, A unselected, and A's child B selected leaves B cleared.
     */
    private void initCategoryNode(CategoryNode node, boolean parentSelect) {
        if (node != null) {
            if (!parentSelect) {
                node.setSelect(false);
            }
            if (node.subcategory != null) {
                for (CategoryNode n : node.subcategory) {
                    initCategoryNode(n, node.isSelect());
                }
            }
        }
    }

    /**
     * Sorts items by ascending price with a stable sort, then rebuilds images in the order of the
     * first image matching each item's imageId. Repeats and images no item refers to are dropped.
     * For example, items 30(img2), 10(img1), 20(img2) become 10, 20, 30, and images [img2, img1]
     * become [img1, img2].
     */
    private void sortProduct(Product product) {
        List<ProductImage> images = new ArrayList<ProductData.ProductImage>();
        Collections.sort(product.items, new Comparator<ProductItem>() {
            @Override
            public int compare(ProductItem lhs, ProductItem rhs) {
                // Only the sign of the difference is returned, so a large gap between long prices
                // is never narrowed to an int.
                float price = lhs.price - rhs.price;
                return price > 0 ? 1 : (price < 0 ? -1 : 0);
            }
        });
        for (ProductItem item : product.items) {
            for (ProductImage image : product.images) {
                if (item.imageId.equals(image.imageId)) {
                    if (!images.contains(image)) {
                        images.add(image);
                    }
                    break;
                }
            }
        }
        // The same list object is refilled rather than replaced, so other references to
        // product.images see the new order.
        product.images.clear();
        product.images.addAll(images);
    }

    public static class ProductInfo {

        public int errnum;
        public String errmsg;
        public String requestid;
        public String searchcategory;
        public String resulttype;
        public long curpagenum;
        public long totalrecord;
        public long totalpage;
        public ProductPosition objpos;
        public List<String> brands;
        public List<String> categorys;
        public CategoryNode categoryTree;
        public List<Product> results;
        public String guessDefaultCategorys;
    }

    public static class ProductPosition {
        public float x;
        public float y;
        public float w;
        public float h;
    }

    public static class Product {
        public int groupId;
        public List<ProductImage> images;
        public List<ProductItem> items;
    }

    public static class ProductImage {
        public int groupId;
        public String imageId;
        public String objURL;
        public String thumbURL;
        public float score;
    }

    public static class ProductItem {
        public String imageId;
        public String source;
        public String fromPageTitle;
        public String textHost;
        public String fromURL;
        public long price;
        public String mobileBuyURL;
        public String sourceLogo;
        public double updateTime;
        public String brand;
        public String pcBuyURL;

        /**
         * Picks the first non-empty of mobileBuyURL and fromURL, else returns pcBuyURL even if
         * that is null or empty. For example, an empty mobile URL with fromURL "x" gives "x".
         */
        public String getBuyURL() {
            if (mobileBuyURL == null || mobileBuyURL.equals("")) {
                if (fromURL == null || fromURL.equals("")) {
                    return pcBuyURL;
                } else {
                    return fromURL;
                }
            } else {
                return mobileBuyURL;
            }
        }
    }

    public static class CategoryNode implements Serializable {

        private static final long serialVersionUID = -9039804184430819617L;

        public String name;
        public int isdefault;
        public List<CategoryNode> subcategory;

        public static final int CATEGORY_TYPE_UNKNOWN = 0;
        public static final int CATEGORY_TYPE_COAT = 1;
        public static final int CATEGORY_TYPE_PANTS = 2;
        public static final int CATEGORY_TYPE_SKIRT = 3;
        public static final int CATEGORY_TYPE_ALL = 4;

        public static final int SELECT = 1;
        public static final int UN_SELECT = 0;

        /**
         * These differ from FaceFriendData's codes: here female is 2 and none is 0.
         */
        public static final int GENDER_NONE = 0;
        public static final int GENDER_MALE = 1;
        public static final int GENDER_FEMALE = 2;

        public boolean isSelect() {
            return isdefault == SELECT;
        }

        public void setSelect(boolean select) {
            if (select) {
                isdefault = SELECT;
            } else {
                isdefault = UN_SELECT;
            }
        }

        /**
         * Tests the substrings in a fixed order, so a name containing both "上衣" and "裤子" is COAT.
         * name must be non-null.
         */
        public int getCategoryType() {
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

        /**
         * "男" is checked before "女", so a name containing both counts as male.
         */
        public int getGender() {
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
}
