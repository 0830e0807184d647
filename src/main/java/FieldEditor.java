// An upload metadata editor; commit() writes the edited value back to its field.
public interface FieldEditor {
    /**
     * Until commit is called, the field keeps its old value.
     */
    void commit();
}
