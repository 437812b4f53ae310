/*
 * A goods record that can be passed between screens in a Parcel. The Parcel constructor and
 * writeToParcel move the eleven strings, then the category, then the two image lists, in one fixed
 * order, so any new field must be added at the same place in both. The public no-argument
 * constructor and the setters let a screen build or edit a goods before sending it.
 */
package com.torlezo.merchant.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A goods with its category, cover images (imgs) and describe images. status "1" is on sale;
 * isAdd "1" marks a goods created in this editing session.
 */
public class GoodsEntity implements Parcelable {

    private String id;
    private String title;
    private String price;
    private String stock;
    private String unit;
    private String status;
    private String isAdd;
    /**
     * classify_id holds the category id on its own, while classify carries id and name together.
     * Nothing here keeps the two in step, so a setter call changes only one of them.
     */
    private String classify_id;
    private String describe;
    private String union_id;
    private String create_time;
    private ClassifyEntity classify;
    /**
     * Either list may be null. A null list written by writeTypedList comes back from
     * createTypedArrayList as null, not as an empty list.
     */
    private List<ImageEntity> imgs;
    private List<ImageEntity> describeImgs;

    public GoodsEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(String isAdd) {
        this.isAdd = isAdd;
    }

    public String getClassify_id() {
        return classify_id;
    }

    public void setClassify_id(String classify_id) {
        this.classify_id = classify_id;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public ClassifyEntity getClassify() {
        return classify;
    }

    public void setClassify(ClassifyEntity classify) {
        this.classify = classify;
    }

    public List<ImageEntity> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageEntity> imgs) {
        this.imgs = imgs;
    }

    public List<ImageEntity> getDescribeImgs() {
        return describeImgs;
    }

    public void setDescribeImgs(List<ImageEntity> describeImgs) {
        this.describeImgs = describeImgs;
    }

    /**
     * Must read in the same order writeToParcel writes. A field read out of place takes the next
     * field's string, and the nested category and lists would then be parsed from the wrong bytes.
     */
    protected GoodsEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        price = in.readString();
        stock = in.readString();
        unit = in.readString();
        status = in.readString();
        isAdd = in.readString();
        classify_id = in.readString();
        describe = in.readString();
        union_id = in.readString();
        create_time = in.readString();
        // The class loader of ClassifyEntity lets readParcelable find that class's CREATOR. A null
        // classify written by writeParcelable comes back as null.
        classify = in.readParcelable(ClassifyEntity.class.getClassLoader());
        // ImageEntity.CREATOR builds each element, matching writeTypedList, which writes the
        // elements without their class names.
        imgs = in.createTypedArrayList(ImageEntity.CREATOR);
        describeImgs = in.createTypedArrayList(ImageEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(stock);
        dest.writeString(unit);
        dest.writeString(status);
        dest.writeString(isAdd);
        dest.writeString(classify_id);
        dest.writeString(describe);
        dest.writeString(union_id);
        dest.writeString(create_time);
        // flags are passed on, so the category is written under the same conditions as this goods.
        dest.writeParcelable(classify, flags);
        dest.writeTypedList(imgs);
        dest.writeTypedList(describeImgs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the entry point the platform uses to rebuild a goods from a Parcel, including
     * inside another Parcelable's typed list.
     */
    public static final Creator<GoodsEntity> CREATOR = new Creator<GoodsEntity>() {
        @Override
        public GoodsEntity createFromParcel(Parcel in) {
            return new GoodsEntity(in);
        }

        @Override
        public GoodsEntity[] newArray(int size) {
            return new GoodsEntity[size];
        }
    };

    /**
     * The goods' category as the goods list carries it.
     */
    public static class ClassifyEntity implements Parcelable {
        private String id;
        private String name;

        /**
         * The public empty constructor lets a caller fill a category through setId and setName
         * instead of a Parcel.
         */
        public ClassifyEntity() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Reads id then name, the order writeToParcel below writes them.
         */
        protected ClassifyEntity(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ClassifyEntity> CREATOR = new Creator<ClassifyEntity>() {
            @Override
            public ClassifyEntity createFromParcel(Parcel in) {
                return new ClassifyEntity(in);
            }

            @Override
            public ClassifyEntity[] newArray(int size) {
                return new ClassifyEntity[size];
            }
        };
    }
}
