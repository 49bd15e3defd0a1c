package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil instantiates (the data-binding compiler normally
 * generates it): it merges the mappers of the modules whose layouts are bound.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torvalin.cvs_fragments.DataBinderMapperImpl());
        // The app's own mapper (with cvs_login's and cvs_fragments' as its dependencies), loaded by
        // package name (addMapper appends ".DataBinderMapperImpl") on the first layout the others
        // don't know.
        addMapper("com.torvalin.mobilechat");
    }
}
