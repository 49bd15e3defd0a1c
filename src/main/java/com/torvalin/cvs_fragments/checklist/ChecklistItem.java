/*
 * Holds one checklist entry — its type, text, chosen condition, entered value or date, fault note,
 * upload ids and photos — and carries it through a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, with -1 standing for a null enum or date.
 * setInputDate keeps input equal to the date's display text, which is what the adapter's input
 * rows show and edit. The Type ids serve as the adapter's view types, and hasPhotoUploadErrors
 * drives the camera-icon tint there.
 */
package com.torvalin.cvs_fragments.checklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_utils.CvsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class ChecklistItem implements Parcelable {

    private String id;
    private Type type;
    private String description;
    private String unit;
    private ChecklistItemCondition partCondition;
    private String input;
    private Date inputDate;
    private String faultExplanation;
    private List<String> fileUploadIds = new ArrayList<>();
    /**
     * The adapter treats a non-empty list here as the item having photos.
     */
    private List<UploadPhoto> photosDir = new ArrayList<>();

    public ChecklistItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected ChecklistItem(Parcel in) {
        id = in.readString();
        int tmpType = in.readInt();
        // -1 marks a null type; any other value is an ordinal looked up in values(), so Type
        // constants must keep their order between writing and reading a Parcel.
        type = tmpType == -1 ? null : Type.values()[tmpType];
        description = in.readString();
        unit = in.readString();
        int tmpPartCondition = in.readInt();
        partCondition = tmpPartCondition == -1 ? null : ChecklistItemCondition.values()[tmpPartCondition];
        input = in.readString();
        faultExplanation = in.readString();
        // photosDir is read before inputDate because writeToParcel writes it before the date, not
        // in field declaration order.
        photosDir = in.createTypedArrayList(UploadPhoto.CREATOR);
        long tmpInputDate = in.readLong();
        inputDate = tmpInputDate == -1 ? null : new Date(tmpInputDate);
        fileUploadIds = in.createStringArrayList();
    }

    /**
     * Lets the Parcelable framework rebuild single items and item arrays from a Parcel.
     */
    public static final Creator<ChecklistItem> CREATOR = new Creator<ChecklistItem>() {
        @Override
        public ChecklistItem createFromParcel(Parcel in) {
            return new ChecklistItem(in);
        }

        @Override
        public ChecklistItem[] newArray(int size) {
            return new ChecklistItem[size];
        }
    };

    /**
     * Both lists become new ArrayLists, so adding or removing entries on the copy leaves the
     * original's lists alone, though the UploadPhoto objects themselves are shared.
     */
    private ChecklistItem(ChecklistItem checklistItem) {
        this.id = checklistItem.id;
        this.type = checklistItem.type;
        this.description = checklistItem.description;
        this.unit = checklistItem.unit;
        this.partCondition = checklistItem.partCondition;
        this.input = checklistItem.input;
        this.faultExplanation = checklistItem.faultExplanation;
        this.inputDate = checklistItem.inputDate;
        this.fileUploadIds = new ArrayList<>(checklistItem.fileUploadIds);
        this.photosDir = new ArrayList<>(checklistItem.photosDir);
    }

    public ChecklistItem(String id, Type type, String description) {
        this.id = id;
        this.type = type;
        this.description = description;
    }

    public static ChecklistItem from(ChecklistItem checklistItem) {
        return new ChecklistItem(checklistItem);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ChecklistItemCondition getPartCondition() {
        return partCondition;
    }

    public void setPartCondition(ChecklistItemCondition partCondition) {
        this.partCondition = partCondition;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public Date getInputDate() {
        return inputDate;
    }

    /**
     * Also rewrites input as the date in CvsUtils' standard display format, so input and inputDate
     * stay in step; null clears both.
     */
    public void setInputDate(Date inputDate) {
        this.inputDate = inputDate;
        if (inputDate != null) {
            this.input = CvsUtils.Date.FORMAT_STANDARD_DISPLAY_DATE.format(inputDate);
        } else {
            this.input = null;
        }
    }

    public String getFaultExplanation() {
        return faultExplanation;
    }

    public void setFaultExplanation(String faultExplanation) {
        this.faultExplanation = faultExplanation;
    }

    public List<String> getFileUploadIds() {
        return fileUploadIds;
    }

    public void setFileUploadIds(List<String> fileUploadIds) {
        this.fileUploadIds = fileUploadIds;
    }

    public List<UploadPhoto> getPhotosDir() {
        return photosDir;
    }

    public void setPhotosDir(List<UploadPhoto> photosDir) {
        this.photosDir = photosDir;
    }

    /**
     * True as soon as one photo has upload status ERROR; a null or empty list gives false.
     */
    public boolean hasPhotoUploadErrors(){
        if(CollectionUtils.isEmpty(photosDir)){
            return false;
        }

        for (UploadPhoto photo : photosDir) {
            if(photo.getUploadStatus() == UploadPhoto.UploadStatus.ERROR){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the drawable for the condition; with no condition the default error icon is
     * returned.
     */
    public int getIconForChecklistItemCondition() {
        int cvsMobileIcon = R.drawable.ic_checklist_error_default;

        if (partCondition == null) {
            return cvsMobileIcon;
        }

        switch (partCondition) {
            case OK:
                cvsMobileIcon = R.drawable.ic_checklist_check;
                break;
            case WARNING:
                cvsMobileIcon = R.drawable.ic_checklist_warning;
                break;
            case ERROR:
                cvsMobileIcon = R.drawable.ic_checklist_error;
                break;
            case NOT_AVAILABLE:
                cvsMobileIcon = R.drawable.ic_checklist_unknown;
                break;
        }

        return cvsMobileIcon;
    }

    /**
     * Compares text fields, type, condition and photo lists element by element, but not inputDate
     * or fileUploadIds, so items differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChecklistItem that = (ChecklistItem) o;
        return Objects.equals(id, that.id) &&
                type == that.type &&
                Objects.equals(description, that.description) &&
                Objects.equals(unit, that.unit) &&
                partCondition == that.partCondition &&
                Objects.equals(input, that.input) &&
                Objects.equals(faultExplanation, that.faultExplanation) &&
                Objects.deepEquals(photosDir, that.photosDir);
    }

    @Override
    public int hashCode() {
        // Only id and type are hashed; both take part in equals, so equal items always hash alike.
        return Objects.hash(id, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(description);
        dest.writeString(unit);
        dest.writeInt(partCondition != null ? partCondition.ordinal() : -1);
        dest.writeString(input);
        dest.writeString(faultExplanation);
        dest.writeTypedList(photosDir);
        // -1 stands for a missing date, mirroring the reader.
        dest.writeLong(inputDate != null ? inputDate.getTime() : -1);
        dest.writeStringList(fileUploadIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These ids are used directly as RecyclerView view types by the adapter.
     */
    public enum Type {
        SELECT_STATE(0),
        INPUT_TEXT_NUMERIC(1),
        INPUT_DATE(2);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }

    /**
     * Written to a Parcel by ordinal, so the order of these constants matters when reading.
     */
    public enum ChecklistItemCondition {
        OK,
        WARNING,
        ERROR,
        NOT_AVAILABLE
    }
}
