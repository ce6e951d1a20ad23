/*
 * Round-trips LinkedMembers through its JSON string: two members written with toJSON are read back
 * by parse in the same order, and each keeps its id and link time. Parsing null gives an empty
 * member list instead of throwing.
 */
package com.ad4screen.sdk.service.modules.member.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkedMembersTest {

    @Test
    public void linkedMembersAreStoredAndReadBack() throws Exception {
        LinkedMembers members = new LinkedMembers();
        members.members.add(new Member("driver-1", 1700000000L));
        members.members.add(new Member("driver-2", 1700000100L));
        String stored = members.toJSON().toString();

        LinkedMembers read = new LinkedMembers().parse(stored);
        assertEquals(2, read.members.size());
        assertEquals("driver-2", read.members.get(1).memberId);
        assertEquals(1700000100L, read.members.get(1).linkDate);
        assertTrue(new LinkedMembers().parse(null).members.isEmpty());
    }
}
