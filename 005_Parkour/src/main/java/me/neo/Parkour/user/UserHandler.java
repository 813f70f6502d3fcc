/*
 * Creates a User for each joining player and stores it as player metadata under the key "user";
 * getUser reads it back from that key.
 */
package me.neo.Parkour.user;

import me.neo.Parkour.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class UserHandler implements Listener {
	
	@EventHandler
	private void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		handleJoin(p);
		
	}
	
	public void handleJoin(Player p) {
		
		p.setMetadata("user", new UserMetaData(p));
	}
	
	public static User getUser(Player p) {
		// Takes the first value stored under "user", whatever plugin stored it; a player never
		// passed to handleJoin has an empty list, so get(0) throws.
		return (User)p.getMetadata("user").get(0).value();
	}
	
	/**
	 * Carries only the User object; the typed conversions return zero, false or null.
	 */
	public class UserMetaData implements MetadataValue{
		private User user;
		
		public UserMetaData(Player user) {
			this.user = new User(user);
		}

		@Override
		public Object value() {
			return user;
		}

		@Override
		public int asInt() {
			return 0;
		}

		@Override
		public float asFloat() {
			return 0;
		}

		@Override
		public double asDouble() {
			return 0;
		}

		@Override
		public long asLong() {
			return 0;
		}

		@Override
		public short asShort() {
			return 0;
		}

		@Override
		public byte asByte() {
			return 0;
		}

		@Override
		public boolean asBoolean() {
			return false;
		}

		@Override
		public String asString() {
			return null;
		}

		@Override
		public Plugin getOwningPlugin() {
			return Main.get();
		}

		/**
		 * There is nothing to release, so invalidation does nothing.
		 */
		@Override
		public void invalidate() {
		}
		
	}
	
}
