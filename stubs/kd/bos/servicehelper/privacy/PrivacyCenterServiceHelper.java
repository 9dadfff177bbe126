/*
 * Stand-in for the host platform's privacy center: a field is encrypted when the metadata data
 * set marks it so.
 */
package kd.bos.servicehelper.privacy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public final class PrivacyCenterServiceHelper {
    private PrivacyCenterServiceHelper() {
    }

    public static boolean isEncryptField(IDataEntityProperty property) {
        return property instanceof FieldProp && ((FieldProp) property).isEncrypt();
    }
}
