/*
 * Plain holder for a group's name, location, description and picture URL, all set by the
 * constructor and left public for direct reads or changes.
 */
package com.cydelin.paxira.bean;

public class GroupBean {



        public String groupName;
        public String groupLocation;
        public String groupDescription;
        public String groupProfilePicURL;


        public GroupBean(String GroupName, String GroupLocation, String GroupDescription, String gruopProfilePictureURL){
            groupName=GroupName;
            groupLocation=GroupLocation;
            groupDescription=GroupDescription;
            groupProfilePicURL=gruopProfilePictureURL;

    }



}
