/*
 * Holds a push notification list: the unread count, the total quantity and the entries, with every
 * value kept as a string. Each Data entry is Parcelable, so one entry can be written to and
 * rebuilt from an Android Parcel; the list wrapper itself is not Parcelable.
 */
package com.dalvivo.GOOSEE.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PushListResponse {

    public String not_read;
    public String quantity;
    public ArrayList<Data> data;

    public static class Data implements Parcelable{

        public String num;
        public String project_id;
        public String store_icon;
        public String read_flag;
        public String content_type;
        public String project_shop_num;
        public String content_title;
        public String store_name;
        public String push_publish_date;
        public String push_comment;
        public String content_num;

        /**
         * Reads the fields in the same order that writeToParcel writes them. Changing one order
         * without the other puts values into the wrong fields.
         */
        public Data(Parcel in) {
            this.push_publish_date = in.readString();
            this.push_comment = in.readString();
            this.content_num = in.readString();
            this.project_shop_num = in.readString();
            this.content_title = in.readString();
            this.content_type = in.readString();
            this.store_name = in.readString();
            this.store_icon = in.readString();
            this.read_flag = in.readString();
            this.num = in.readString();
            this.project_id = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(push_publish_date);
            dest.writeString(push_comment);
            dest.writeString(content_num);
            dest.writeString(project_shop_num);
            dest.writeString(content_title);
            dest.writeString(content_type);
            dest.writeString(store_name);
            dest.writeString(store_icon);
            dest.writeString(read_flag);
            dest.writeString(num);
            dest.writeString(project_id);
        }

        /**
         * Android looks up this static field to rebuild Data objects and Data arrays from a
         * Parcel.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
