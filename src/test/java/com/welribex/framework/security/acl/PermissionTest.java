/*
 * Checks that IntegerPermission values combine as integer bit masks through union, intersect,
 * except, not, inclusion and exclusion. It also checks that SubjectAdapter gives users and roles
 * different id prefixes.
 */
package com.welribex.framework.security.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welribex.framework.security.ApplicationThreadUserFactory;
import com.welribex.framework.security.Role;
import com.welribex.framework.security.acl.permission.AllPermission;
import com.welribex.framework.security.acl.permission.CreatePermission;
import com.welribex.framework.security.acl.permission.DeletePermission;
import com.welribex.framework.security.acl.permission.ModifyPermission;
import com.welribex.framework.security.acl.permission.NonePermission;
import com.welribex.framework.security.acl.permission.ReadPermission;
import com.welribex.framework.security.acl.permission.WritePermission;

import org.junit.Test;

public class PermissionTest {

    /**
     * Trace: WRITE is 28 = 4+8+16; except(Delete) leaves 20, so Delete holds bit 8 of those, and
     * Create|Delete = 12 then gives Create bit 4. Read shares no bit with 28, so except(Read)
     * leaves 28 and exclusion(Read) holds. NONE (0) is included in anything, and ALL, 0xfffffff,
     * includes WRITE.
     */
    @Test
    public void permissionsCombineAsBitMasks() {
        assertEquals(28, WritePermission.INSTANCE.powerValue());
        assertEquals(0xfffffff, AllPermission.INSTANCE.powerValue());
        assertEquals(0, new NonePermission().powerValue());
        IntegerPermission write = WritePermission.INSTANCE;
        assertEquals(12, new CreatePermission().union(new DeletePermission()).powerValue());
        assertEquals(8, write.intersect(new DeletePermission().union(new ReadPermission())).powerValue());
        assertEquals(20, write.except(new DeletePermission()).powerValue());
        assertEquals(28, write.except(new ReadPermission()).powerValue());
        assertTrue(write.inclusion(new ModifyPermission()));
        assertFalse(write.inclusion(new ReadPermission()));
        assertTrue(write.inclusion(new NonePermission()));
        // not(Create) drops Create's bit from WRITE but keeps Delete's.
        assertFalse(write.not(new CreatePermission()).inclusion(new CreatePermission()));
        assertTrue(write.not(new CreatePermission()).inclusion(new DeletePermission()));
        assertTrue(write.exclusion(new ReadPermission()));
        assertFalse(write.exclusion(new CreatePermission().union(new ReadPermission())));
        assertTrue(AllPermission.INSTANCE.inclusion(write));
        // valueOf(28) equals the WRITE instance, so equality goes by mask value.
        assertTrue(write.equals(IntegerPermission.valueOf(28)));
    }

    /**
     * A user subject takes USER_PREFIX and the user's id; a role subject takes a prefix that,
     * joined to the role id, gives "ROLE_r1", and the role name plays no part.
     */
    @Test
    public void subjectsKeepTheirKindAsPrefix() {
        SubjectAdapter user = new SubjectAdapter(ApplicationThreadUserFactory.SYSTEM);
        assertEquals(SubjectAdapter.USER_PREFIX, user.getPrefix());
        assertEquals(ApplicationThreadUserFactory.SYSTEM.getUserId(), user.getSubjectId());
        SubjectAdapter role = new SubjectAdapter(new Role() {
            public String getId() {
                return "r1";
            }

            public String getName() {
                return "admin";
            }
        });
        assertEquals("ROLE_r1", role.getPrefix() + role.getSubjectId());
    }
}
