// The app's data-binding mapper, which the data-binding compiler would generate (the build runs none): it merges the
// mappers of the modules that have data-binding layouts.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new in.torvenor.digiocamerakit.DataBinderMapperImpl());
    }
}
