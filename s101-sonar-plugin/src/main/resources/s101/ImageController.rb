# Serves the arch-diagrams measure of a resource, which holds the joined diagram in Base64, as a PNG.
require 'base64'

class Api::ImageController < Api::ApiController

  # GET /api/image?resource=<key or id>
  def index
    resource = Project.by_key(params[:resource])
    snapshot = resource && resource.last_snapshot
    measure = snapshot && snapshot.measure('arch-diagrams')
    if measure && measure.data
      send_data(Base64.decode64(measure.data), :type => 'image/png', :disposition => 'inline')
    else
      render :text => 'No architecture diagram', :status => 404
    end
  end

end
