/*
 * Plain mutable holder pairing a group name with its numeric id.
 */
package weibo4j;

public class GroupInfoItem{
   public  String name;
   public long id;
   
   public GroupInfoItem(String name,long id){
       this.name =name;
       this.id =id;
   }
}
