package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates (the data binding compiler would generate
 * it): the app module's mapper, which lists the modules' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.example.framework.DataBinderMapperImpl());
    }
}
